package com.wa.sdk.social.model;

/**
 * One entry of a ranking in a WARankResult.
 */
public class WARankObject {
}
