/*
 * Settings panel shown as a fragment inside a host activity. It handles logout, a
 * push-notification switch, and a close button. Logout removes the stored customer token and
 * customer from shared preferences and restarts at DeepLinkView in a fresh task. The switch
 * registers or unregisters Pushwoosh push notifications and saves the choice under the same
 * preferences file. Close asks the host activity, which must implement SettingsSliderListener, to
 * close the panel.
 */
package com.alnovo.autosales.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.pushwoosh.Pushwoosh;

public class SettingsView extends Fragment {
    private Button		  btnLogout;
    private SwitchCompat  swcNotifications;
    private Button        btnClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_view, container, false);

        btnLogout = view.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the token and customer entries are removed; the notification preference
                // stays in the file.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();

                editor.remove(Constants.CUSTOMER_TOKEN_KEY);
                editor.remove(Constants.CUSTOMER_KEY);

                // commit writes synchronously, so the removed entries are gone before the next
                // activity starts and reads them.
                editor.commit();

                Intent intent = new Intent(getActivity(), DeepLinkView.class);
                // Clearing the task removes the logged-in screens, so back cannot return to them
                // after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        swcNotifications = view.findViewById(R.id.swcNotifications);

        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Notifications count as on until the user turns them off. The value is set before the
        // listener is attached, so loading it does not register or unregister anything.
        swcNotifications.setChecked(prefs.getBoolean(Constants.NOTIFICATIONS_KEY, true));

        swcNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (value)
                    Pushwoosh.getInstance().registerForPushNotifications();
                else
                    Pushwoosh.getInstance().unregisterForPushNotifications();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit();

                editor.putBoolean(Constants.NOTIFICATIONS_KEY, value);

                editor.commit();
            }
        });

        btnClose = view.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(closeButton -> {
            // The host activity must implement SettingsSliderListener; any other host makes this
            // cast fail. The null check covers a fragment that is no longer attached.
            SettingsSliderListener activity = (SettingsSliderListener) getActivity();

            if (activity != null)
                activity.close();
        });

        return view;
    }

    /**
     * Contract the host activity implements so the settings panel can ask to be closed; move
     * passes a position pair.
     */
    public interface SettingsSliderListener {
        void move(float x, float y);

        void close();
    }
}
