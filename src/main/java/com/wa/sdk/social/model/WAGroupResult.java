/*
 * A WAResult indexing WAGroup entries by their gid in a map. addGroup and addGroups insert
 * entries, getGroup looks one up, and setGroups replaces the whole map.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WAGroupResult extends WAResult {
    private Map groups = new HashMap();

    public WAGroupResult(){}

    public WAGroupResult(int result,String message){
        super(result,message);
    }

    public Map getGroups() {
        return groups;
    }

    public void setGroups(Map groups) {
        this.groups = groups;
    }

    /**
     * Returns null when no entry exists for gid, for example for an id that was never added.
     */
    public WAGroup getGroup(String gid) {
        WAGroup result = null;

        if (groups.containsKey(gid)) {
            result = (WAGroup) groups.get(gid);
        }

        return result;
    }

    /**
     * Each group is stored under its getGid() value, so a later group with the same gid replaces
     * the earlier one; adding two groups whose gid is "a" leaves one entry.
     */
    public void addGroups(Collection gs){
        if(gs==null||gs.isEmpty()){
            return;
        }

        WAGroup group;
        Iterator it = gs.iterator();
        while (it.hasNext()){
            group = (WAGroup) it.next();
            groups.put(group.getGid(),group);
        }
    }

    /**
     * A null group is skipped; otherwise it is keyed the same way as in addGroups.
     */
    public void addGroup(WAGroup group){
        if(group==null){
            return;
        }

        groups.put(group.getGid(),group);
    }

    @Override
    public String toString() {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("WAGroupResult{");
        textBuilder.append("groups=").append(groups);
        textBuilder.append("} ").append(super.toString());
        return textBuilder.toString();
    }
}
