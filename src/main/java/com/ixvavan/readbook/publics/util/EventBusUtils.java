/*
 * Wraps the default EventBus. Registering an already registered subscriber, or unregistering one
 * that is not registered, does nothing. post goes to whoever is registered at that moment.
 */
package com.ixvavan.readbook.publics.util;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 的注册、注销和发送。
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
