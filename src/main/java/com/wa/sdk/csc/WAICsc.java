/*
 * Abstract contract that WACscProxy casts the factory's "CSC" component to; a concrete subclass
 * must implement all eight calls, which take a language, order or FAQ identifier plus a raw
 * user-info map.
 */
package com.wa.sdk.csc;

import java.util.HashMap;

public abstract class WAICsc {

    public abstract void showElva(String lan, HashMap userInfo);
    public abstract void showConversation(HashMap userInfo);
    public abstract void showElvaOP(String orderId, HashMap userInfo);
    public abstract void showFAQs(HashMap userInfo);
    public abstract void showFAQSection(String faqId, HashMap userInfo);
    public abstract void showSingleFAQ(String faqId, HashMap userInfo);
    public abstract void setName(String name);
    public abstract void setSDKLanguage(String lan);

}
