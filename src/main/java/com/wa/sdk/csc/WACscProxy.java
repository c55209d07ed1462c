/*
 * Static entry points that forward each customer-service request to a component obtained from
 * WAComponentFactory with the type and name "CSC". Every method fetches the component anew, casts
 * it to WAICsc and calls the same-named method with its arguments unchanged. When the factory
 * returns null, the request is dropped without any error, so callers need no call order and share
 * no state here.
 */
package com.wa.sdk.csc;

import com.wa.sdk.core.WAComponentFactory;

import java.util.HashMap;

public class WACscProxy {

    public static void showElva(String lan, HashMap userInfo){
        // The cast throws ClassCastException if the factory returns an object that is not a
        // WAICsc, while a null result passes the cast and is caught by the check below.
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.showElva(lan, userInfo);
        }
    }
    public static void showConversation(HashMap userInfo){
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.showConversation(userInfo);
        }
    }
    public static void showElvaOP(String orderId, HashMap userInfo){
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.showElvaOP(orderId, userInfo);
        }
    }
    public static void showFAQs(HashMap userInfo){
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.showFAQs(userInfo);
        }
    }
    public static void showFAQSection(String faqId, HashMap userInfo){
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.showFAQSection(faqId, userInfo);
        }
    }
    public static void showSingleFAQ(String faqId, HashMap userInfo){
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.showSingleFAQ(faqId, userInfo);
        }
    }
    public static void setName(String name){
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.setName(name);
        }
    }
    public static void setSDKLanguage(String lan){
        WAICsc csc = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if(null!=csc){
            csc.setSDKLanguage(lan);
        }
    }

}
