package com.welneza.robottacticsWINGSDKPlugin;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import backend.BackEnd;

/**
 * Plays Unity's part: starts WINGSDKNativeActivity, calls the public methods that -Dcalls names
 * ("Method arg arg;Method arg ..."), then prints what the plugin sent to Unity and to the
 * AppsFlyer stand-in, and what the back-end stand-in received. Not a test: run it
 * with -Dtest=PluginExample (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() throws Exception {
        WINGSDKNativeActivity activity = Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();
        String calls = System.getProperty("calls", "");
        for (String call : calls.split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            invoke(activity, words);
            BackEndApplication.settle();
        }
        BackEndApplication.settle();
        for (BackEnd.Request request : BackEndApplication.backEnd.received()) {
            System.out.println("BackEnd <- " + request);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("Unity".equals(item.tag) || "AppsFlyer".equals(item.tag)) {
                System.out.println(item.tag + " <- " + item.msg);
            }
        }
    }

    private static void invoke(Object activity, String[] words) throws Exception {
        for (Method method : WINGSDKNativeActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(word)
                        : types[i] == float.class ? (Object) Float.parseFloat(word)
                        : types[i] == boolean.class ? (Object) Boolean.parseBoolean(word)
                        : word;
            }
            Log.i("Example", "Unity -> " + String.join(" ", words));
            method.invoke(activity, args);
            return;
        }
        throw new IllegalArgumentException("No public method " + words[0] + " with " + (words.length - 1) + " arguments");
    }
}
