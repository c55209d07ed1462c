package com.wa.sdk.social.model;

/**
 * A social group, known by its id.
 */
public class WAGroup {

    private String gid;

    public String getGid() {
        return gid;
    }
}
