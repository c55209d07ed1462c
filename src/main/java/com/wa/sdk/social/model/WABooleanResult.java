/*
 * Extends WAResult with a map of named boolean flags. addData and addDatas fill it, and getData
 * reads one flag, returning false when the key is absent.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class WABooleanResult extends WAResult {
    private Map dataMap = new HashMap();

    public WABooleanResult(){}

    public WABooleanResult(int code,String message){
        super(code,message);
    }

    public void addData(String key,boolean value){
        // Keys that StringUtil.isEmpty rejects are dropped, so no flag is stored under them.
        if(StringUtil.isEmpty(key)){
            return;
        }

        dataMap.put(key,value);
    }

    /**
     * Copies a whole map at once; null or empty maps are ignored, and keys already present take
     * the new values.
     */
    public void addDatas(Map values){
        if(values==null||values.isEmpty()){
            return;
        }

        dataMap.putAll(values);
    }

    public Map getDatas(){
        return dataMap;
    }

    /**
     * Returns false both for a missing key and for a stored false, so callers cannot tell the two
     * apart.
     */
    public boolean getData(String key){
        boolean result = false;

        if(dataMap.containsKey(key)){
            result = (Boolean) dataMap.get(key);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("WABooleanResult{");
        textBuilder.append("dataMap=").append(dataMap);
        textBuilder.append("} ").append(super.toString());
        return textBuilder.toString();
    }
}
