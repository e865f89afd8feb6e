/*
 * Hands out one EventBus, fetching the library's default instance on the first call and reusing it
 * after.
 */
package com.evdevex.utils;

public class EventBusHolder {
    private static org.greenrobot.eventbus.EventBus bus;

    public static org.greenrobot.eventbus.EventBus getEventBus() {
        if (bus == null) {
            bus = org.greenrobot.eventbus.EventBus.getDefault();
        }
        return bus;
    }
}
