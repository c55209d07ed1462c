/*
 * Fans tracking calls out to every component registered under the TRA module. Each method asks
 * WASdkProperties for that module's components, obtains each one through WAComponentFactory from
 * its platform and module, and calls the same method on it; entries for which the factory yields
 * null are skipped. Components are resolved again on every call, and the order of dispatch follows
 * the map's iteration order.
 */
package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.Map;

public class WATrackProxy {

    public static void startHeartBeat(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("TRA");
        for (Map.Entry<String, WAComponent> entry: components.entrySet()) {
            WAComponent component = entry.getValue();
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (track != null) {
                track.startHeartBeat(activity);
            }
        }
    }

    public static void stopHeartBeat(Activity activity) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("TRA");
        for (Map.Entry<String, WAComponent> entry: components.entrySet()) {
            WAComponent component = entry.getValue();
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (track != null) {
                track.stopHeartBeat(activity);
            }
        }
    }

    /**
     * The same WAEvent instance is passed to every component; nothing here filters by channel, so
     * any per-channel switch in the event is not applied at this level.
     */
    public static void trackEvent(Context context, WAEvent event) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("TRA");
        for (Map.Entry<String, WAComponent> entry: components.entrySet()) {
            WAComponent component = entry.getValue();
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (track != null) {
                track.trackEvent(context, event);
            }
        }
    }
}
