/*
 * Extends WAResult with a list of login types and a separate size count. getData returns the live
 * list, which starts empty and grows through addData.
 */
package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WASdkLoginTypeResult extends WAResult {

    private int size = 0;
    private List<WASdkLoginType> data = new ArrayList<>();

    public WASdkLoginTypeResult() {

    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    @Override
    public List<WASdkLoginType> getData() {
        return data;
    }

    /**
     * Null entries are dropped, and size is not updated here, so it can differ from the list
     * length.
     */
    public void addData(WASdkLoginType data) {
        if (data == null) {
            return;
        }
        this.data.add(data);
    }

    @Override
    public String toString() {
        return "WASdkLoginTypeResult{" +
                "size=" + size +
                ", data=" + data +
                "} " + super.toString();
    }
}
