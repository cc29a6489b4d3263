package com.dradavex.events;

/**
 * The app's entry to the greenrobot default bus. Objects register to receive the NetworkEvents
 * their @Subscribe methods take, and unregister when they stop listening.
 */
public class EventBus {

    /**
     * Registering an object that is already registered does nothing, so a screen or fetcher may
     * call this more than once.
     */
    public static void register(Object subscriber) {
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }
}
