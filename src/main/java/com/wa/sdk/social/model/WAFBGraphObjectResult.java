/*
 * A WAResult carrying a list of graph objects. The list starts as an empty ArrayList, grows
 * through addObjects and can be swapped by setObjects.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFBGraphObjectResult extends WAResult {
    private List objects = new ArrayList();

    /**
     * Returns the internal list itself, so changes made by a caller alter this result.
     */
    public List getObjects() {
        return objects;
    }

    public void setObjects(List objects) {
        this.objects = objects;
    }

    /**
     * Appends targets in their iteration order and ignores null or empty input.
     */
    public void addObjects(Collection targets) {
        if (targets == null || targets.isEmpty()) {
            return;
        }

        objects.addAll(targets);
    }

    @Override
    public String toString() {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("WAFBGraphObjectResult{");
        textBuilder.append("objects=").append(objects);
        textBuilder.append("} ").append(super.toString());
        return textBuilder.toString();
    }
}
