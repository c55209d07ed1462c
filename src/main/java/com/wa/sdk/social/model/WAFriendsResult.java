/*
 * A WAResult holding a list of friends as WAUser entries. addFriends appends a batch, addFriend
 * appends one user, and setFriends swaps the whole list.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFriendsResult extends WAResult {
    private List friends = new ArrayList();

    public WAFriendsResult(){}

    public WAFriendsResult(int code,String message){
        super(code,message);
    }

    public List getFriends() {
        return friends;
    }

    public void setFriends(List friends) {
        this.friends = friends;
    }

    /**
     * Skips null or empty batches and recreates the list if setFriends left it null, so appending
     * never depends on an earlier set call.
     */
    public void addFriends(Collection f) {
        if (f == null || f.isEmpty()) {
            return;
        }

        if(friends==null){
            friends = new ArrayList();
        }

        friends.addAll(f);
    }

    /**
     * Null users are ignored, so this method never adds a null entry; duplicates are not checked
     * and can appear twice.
     */
    public void addFriend(WAUser f){
        if(f==null){
            return;
        }

        if(friends==null){
            friends = new ArrayList();
        }

        friends.add(f);
    }

    @Override
    public String toString() {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("GhwFriendsResult{");
        textBuilder.append("friends=").append(friends);
        textBuilder.append("} ").append(super.toString());
        return textBuilder.toString();
    }
}
