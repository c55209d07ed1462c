/*
 * A WAResult with an ordered list of WAAchievement entries. The list is appended through addAll
 * and read either by position through getAchievement or whole as the live list.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WALoadAchievementResult extends WAResult {
    private List achievements = new ArrayList();

    public WALoadAchievementResult(){

    }

    public WALoadAchievementResult(int code,String message){
        super(code,message);
    }

    public List getAchievements() {
        return achievements;
    }

    /**
     * Returns null instead of throwing when index is at or past the size; index 3 on a list of 3
     * gives null.
     */
    public WAAchievement getAchievement(int index) {
        WAAchievement result = null;

        if(index >= achievements.size()){
            return result;
        }

        result = (WAAchievement) achievements.get(index);
        return result;
    }

    /**
     * The parameter shadows the field, hence this.achievements as the target; null or empty input
     * adds nothing.
     */
    public void addAll(Collection achievements) {
        if (achievements != null && !achievements.isEmpty())
            this.achievements.addAll(achievements);
    }

    @Override
    public String toString() {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("WALoadAchievementResult{");
        textBuilder.append("achievements=").append(achievements);
        textBuilder.append("} ").append(super.toString());
        return textBuilder.toString();
    }
}
