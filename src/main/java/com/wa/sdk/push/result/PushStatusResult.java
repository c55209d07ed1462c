/*
 * Result model holding a push status count and a list of entries.
 */
package com.wa.sdk.push.result;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class PushStatusResult extends WAResult {

    private int count = 0;

    private List entries = new ArrayList();

}
