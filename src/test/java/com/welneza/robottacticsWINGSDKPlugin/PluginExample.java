package com.welneza.robottacticsWINGSDKPlugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.af.track.WAAFFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackEnd;

/**
 * Plays Unity's part, and the player's: starts WINGSDKNativeActivity, then runs each call that
 * -Dcalls names ("Method arg arg;Method arg ..."): a public method of the plugin, an SDK proxy's
 * public static method ("WAUserProxy.login WINGA"), a tap on the shown view with a text or
 * resource name ("Tap I agree") or on the shown notification with that title, typing into a shown
 * field ("Type et_login_pwd abc123"), or the push server's new token ("Token abc") or message
 * ("Push msgSource=WA title=Hi"). Activities that the plugin or the SDK start are started as
 * Android would, and their results handed back. It then prints what the plugin sent to Unity and
 * to the AppsFlyer stand-in, what the SDK answered to each callback, the back end's text messages,
 * what the back-end stand-in received, and the notifications shown. Not a test: run it with
 * -Dtest=PluginExample (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    private static final String[] PROXIES = {"com.wa.sdk.user.WAUserProxy", "com.wa.sdk.social.WASocialProxy",
            "com.wa.sdk.push.WAPushProxy", "com.wa.sdk.common.WACommonProxy", "com.wa.sdk.core.WACoreProxy",
            "com.wa.sdk.pay.WAPayProxy", "com.wa.sdk.wa.user.WASdkUserCenterNotice",
            "com.wa.sdk.wa.user.cn.WASdkCNUser"};

    /** The running activities, the plugin's first, with the intent and requester of each other one. */
    private static final List<Activity> running = new ArrayList<>();
    private static final Map<Activity, Object[]> requests = new HashMap<>();

    @Test
    public void run() throws Exception {
        WINGSDKNativeActivity activity = start();
        String calls = System.getProperty("calls", "");
        for (String call : calls.split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Log.i("Example", "Unity -> " + String.join(" ", words));
            if (words[0].equals("Tap")) {
                tap(String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
            } else if (words[0].equals("Token")) {
                token(words[1]);
            } else if (words[0].equals("Push")) {
                push(Arrays.copyOfRange(words, 1, words.length));
            } else if (words[0].equals("Type")) {
                type(words[1], String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            } else if (words[0].contains(".")) {
                callProxy(words);
            } else {
                invoke(activity, WINGSDKNativeActivity.class.getMethods(), words);
            }
            settle();
        }
        for (BackEnd.Request request : BackEndApplication.backEnd.received()) {
            System.out.println("BackEnd <- " + request);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("Unity".equals(item.tag) || "AppsFlyer".equals(item.tag) || "Callback".equals(item.tag)
                    || "SMS".equals(item.tag)) {
                System.out.println(item.tag + " <- " + item.msg);
            }
        }
        for (Notification notification : notifications()) {
            System.out.println("Notification <- " + notification.getChannelId() + " " + notification.extras);
        }
    }

    /** Starts the plugin's activity as Unity does. */
    public static WINGSDKNativeActivity start() {
        running.clear();
        requests.clear();
        WINGSDKNativeActivity activity = Robolectric.buildActivity(WINGSDKNativeActivity.class).setup().get();
        running.add(activity);
        return activity;
    }

    /** The activity on top, which the player sees. */
    public static Activity top() {
        return running.get(running.size() - 1);
    }

    /** Destroys an activity that the SDK started, as Android does once it is left. */
    static void destroy(Activity activity) {
        ((ActivityController<?>) requests.get(activity)[2]).pause().stop().destroy();
    }

    /**
     * Lets the SDK's work run until it is quiet, starting each activity that it started and
     * handing each finished one's result to the activity that asked for it.
     */
    public static void settle() throws InterruptedException {
        boolean changed = true;
        while (changed) {
            BackEndApplication.settle();
            changed = false;
            Intent intent;
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                changed = true;
                if (intent.getComponent() == null) {
                    Log.i("Callback", "Started " + intent);
                    continue;
                }
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                    Activity started = controller.get();
                    requests.put(started, new Object[]{top(), intent, controller});
                    running.add(started);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Activity activity : new ArrayList<>(running)) {
                if (activity.isFinishing() && requests.containsKey(activity)) {
                    changed = true;
                    running.remove(activity);
                    Object[] request = requests.remove(activity);
                    ShadowActivity finished = Shadows.shadowOf(activity);
                    Shadows.shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                            finished.getResultCode(), finished.getResultIntent());
                }
            }
        }
    }

    /**
     * Clicks the shown view, in the topmost window that has one, with this text or resource name,
     * or the list item that stands for it.
     */
    public static void tap(String name) {
        ShadowLooper.idleMainLooper(); // lays out what the last tap showed
        View view = find(name);
        if (view == null && name.contains(" ")) {
            // "GOOGLE Bind": the view with the text Bind in the account screen's row labelled "GOOGLE: ".
            View label = find(name.substring(0, name.indexOf(' ')) + ": ");
            view = label == null ? null : find((View) label.getParent(), name.substring(name.indexOf(' ') + 1));
        }
        for (Notification notification : view == null ? notifications() : List.<Notification>of()) {
            if (name.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                try {
                    notification.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("No view or notification shows " + name);
        }
        for (View item = view; item.getParent() instanceof View && !view.hasOnClickListeners(); item = (View) item.getParent()) {
            ViewParent parent = item.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** The notifications shown, oldest first. */
    public static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return Shadows.shadowOf(manager).getAllNotifications();
    }

    /** Plays the push server issuing this app instance a new Firebase token. */
    public static void token(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
        Robolectric.buildService(WAAFFirebaseMessagingService.class).create().get().onNewToken(token);
    }

    /** Plays the push server sending a message with this data ("key=value" each). */
    public static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (String pair : pairs) {
            data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        RemoteMessage message = new RemoteMessage("robottactics-push", System.currentTimeMillis(), null, data);
        Robolectric.buildService(WAAFFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * Types the text into the shown field with this resource name; "SMS" types the code of the
     * last text message that the back end sent, as the phone's owner would.
     */
    public static void type(String name, String text) {
        ShadowLooper.idleMainLooper();
        if ("SMS".equals(text)) {
            List<ShadowLog.LogItem> texts = ShadowLog.getLogsForTag("SMS");
            String message = texts.get(texts.size() - 1).msg;
            text = message.substring(message.lastIndexOf(' ') + 1);
        }
        View field = find(name);
        if (!(field instanceof EditText)) {
            throw new IllegalArgumentException("No field " + name);
        }
        ((EditText) field).setText(text);
    }

    private static View find(String name) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        for (int i = roots.length - 1; i >= 0; i--) {
            View found = find(windows.getRootView(roots[i]), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000
                && name.equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Calls an SDK proxy's public static method, such as "WAUserProxy.login WINGA", or a public
     * method of an SDK singleton (WASdkUserCenterNotice.getUserCenterNoticeData): an Activity or
     * Context is the activity on top, and each answer to a callback, and the value returned, is
     * logged under the tag Callback.
     */
    public static void callProxy(String[] words) throws Exception {
        String[] target = words[0].split("\\.");
        for (String proxy : PROXIES) {
            if (proxy.endsWith("." + target[0])) {
                String[] call = new String[words.length];
                call[0] = target[1];
                System.arraycopy(words, 1, call, 1, words.length - 1);
                Class<?> type = Class.forName(proxy);
                // A singleton's methods are called on its getInstance().
                Object singleton = proxy.endsWith("Proxy") ? null : type.getMethod("getInstance").invoke(null);
                invoke(singleton, type.getMethods(), call);
                return;
            }
        }
        throw new IllegalArgumentException("No proxy " + target[0]);
    }

    /** A parameter that gets a callback; a collection gets the word's comma-separated values. */
    private static boolean callback(Class<?> type) {
        return type.isInterface() && type != Collection.class && type != List.class;
    }

    private static void invoke(Object target, Method[] methods, String[] words) throws Exception {
        for (Method method : methods) {
            Class<?>[] types = method.getParameterTypes();
            int given = 0;
            for (Class<?> type : types) {
                given += Context.class.isAssignableFrom(type) || callback(type) ? 0 : 1;
            }
            if (!method.getName().equals(words[0]) || given != words.length - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0, word = 1; i < types.length; i++) {
                Class<?> type = types[i];
                if (Context.class.isAssignableFrom(type)) {
                    args[i] = top();
                } else if (callback(type)) {
                    args[i] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
                        if (m.getDeclaringClass() != Object.class) {
                            Log.i("Callback", m.getName() + (a == null ? "()" : Arrays.toString(a)));
                        }
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    });
                } else {
                    String value = words[word++];
                    args[i] = type == int.class ? (Object) Integer.parseInt(value)
                            : type == long.class ? (Object) Long.parseLong(value)
                            : type == float.class ? (Object) Float.parseFloat(value)
                            : type == boolean.class ? (Object) Boolean.parseBoolean(value)
                            : "null".equals(value) ? null
                            : type == Collection.class || type == List.class ? Arrays.asList(value.split(",")) : value;
                }
            }
            Object answer = method.invoke(target, args);
            if (method.getReturnType() != void.class) {
                Log.i("Callback", words[0] + " returned " + answer);
            }
            return;
        }
        throw new IllegalArgumentException("No public method " + words[0] + " with " + (words.length - 1) + " arguments");
    }
}
