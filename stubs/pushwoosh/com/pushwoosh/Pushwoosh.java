package com.pushwoosh;

/**
 * Stand-in for the Pushwoosh push service, whose served releases lack this class. It talks to no
 * server: it only keeps the registration state and the user id in memory, so the app's calls can
 * be seen.
 */
public class Pushwoosh {
    private static final Pushwoosh instance = new Pushwoosh();

    private boolean registered;
    private String userId;

    public static Pushwoosh getInstance() {
        return instance;
    }

    public void registerForPushNotifications() {
        registered = true;
    }

    public void unregisterForPushNotifications() {
        registered = false;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getUserId() {
        return userId;
    }
}
