/*
 * Sets up app-wide libraries once per process when the Application is created: Branch, the
 * FontAwesome icon module for Iconify and Firebase, then registers for Pushwoosh push
 * notifications unless the stored notification setting is off.
 */
package com.alnovo.autosales;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.pushwoosh.Pushwoosh;

import io.branch.referral.Branch;

public class AutoSalesApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Branch object initialization
        Branch.getAutoInstance(this);

        //Iconify
        Iconify.with(new FontAwesomeModule());

        //Firebase
        FirebaseApp.initializeApp(this);

        SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // An absent setting counts as on, so a fresh install registers until false is stored.
        boolean notification = prefs.getBoolean(Constants.NOTIFICATIONS_KEY, true);

        //register for push notifications!
        if(notification)
            Pushwoosh.getInstance().registerForPushNotifications();
    }
}
