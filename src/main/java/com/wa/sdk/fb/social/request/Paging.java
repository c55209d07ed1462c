package com.wa.sdk.fb.social.request;

/**
 * The paging part of a Graph API list, carried in FbRequestResult.
 */
public class Paging {
}
