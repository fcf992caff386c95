/*
 * Robolectric tests of app start. They check that the application registers for push unless the
 * notifications preference is false, and that the launcher reaches HomeView only with a token the
 * portal accepts. They also check that LoginView started without a phone_code starts nothing.
 * assertAsksForLink is shared with HomeTest and checks the launcher's fallback screen.
 */
package com.alnovo.autosales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnovo.autosales.views.DeepLinkView;
import com.alnovo.autosales.views.HomeView;
import com.alnovo.autosales.views.LoginView;
import com.pushwoosh.Pushwoosh;

import org.junit.Test;
import org.robolectric.Robolectric;

import portal.AppStart;

public class LaunchTest extends AppTest {

    @Test
    public void applicationRegistersForPushUnlessTurnedOff() {
        assertTrue(app instanceof AutoSalesApplication);
        // Unregistered first, so that isRegistered afterwards reflects only the onCreate call that
        // follows.
        Pushwoosh.getInstance().unregisterForPushNotifications();
        app.onCreate();
        assertTrue(Pushwoosh.getInstance().isRegistered());

        Pushwoosh.getInstance().unregisterForPushNotifications();
        prefs().edit().putBoolean(Constants.NOTIFICATIONS_KEY, false).commit();
        app.onCreate();
        assertFalse(Pushwoosh.getInstance().isRegistered());
    }

    @Test
    public void launcherGoesHomeOnlyWithAValidToken() throws Exception {
        assertAsksForLink(AppStart.launch(""));

        storeToken("never-issued");
        // A stored but refused token is treated like no token at all.
        assertAsksForLink(AppStart.launch(""));

        storeToken(SEEDED_TOKEN);
        assertTrue(AppStart.launch("") instanceof HomeView);
    }

    @Test
    public void loginWithoutPhoneCodeOpensNoForm() {
        Robolectric.buildActivity(LoginView.class).setup();
        // No next started activity means the missing code led nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    static void assertAsksForLink(Activity screen) {
        assertTrue(screen instanceof DeepLinkView);
        // The first child of the content frame is the root of the fallback layout, expected to be
        // a TextView holding the message.
        TextView message = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.msg_open_signup_link), message.getText().toString());
    }
}
