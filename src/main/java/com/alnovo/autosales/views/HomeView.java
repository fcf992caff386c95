/*
 * Hosts a home panel and a settings panel that slide horizontally together. The settings panel
 * starts just past the right edge of the screen. toggle and close come from the two slider
 * listener interfaces and animate both panels over 300 ms while flipping isOpen. A tap on the home
 * panel also closes settings while they are open. Permission results are handed on to every
 * fragment the fragment manager holds.
 */
package com.alnovo.autosales.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alnovo.autosales.R;

import java.util.List;

public class HomeView extends AppCompatActivity implements RefererDetailsView.SettingsSliderListener, SettingsView.SettingsSliderListener {

    private FrameLayout vwSettings;
    private FrameLayout vwHome;
    /**
     * Set when an open or close animation starts, not when it ends, so a tap during the animation
     * already sees the new state.
     */
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_view);

        vwSettings = findViewById(R.id.vwSettings);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Puts the settings panel at the screen width, just off the right edge, before the user
        // can open it.
        vwSettings.setX(size.x);

        vwHome = findViewById(R.id.vwHome);
        vwHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the home panel do nothing while settings are closed.
                if (isOpen) {
                    closeSettings();
                }
            }
        });
    }

    @Override
    public void toggle() {
        if (isOpen) {
            closeSettings();
        }
        else {
            openSettings();
        }
    }

    @Override
    public void move(float x, float y) {

    }

    private void closeSettings() {
        ObjectAnimator homex = ObjectAnimator.ofFloat(vwHome, "x", vwHome.getX(), 0);
        // Each animation starts from the panel's current x, so closing during an opening animation
        // reverses smoothly from wherever the panels are.
        ObjectAnimator settingsx = ObjectAnimator.ofFloat(vwSettings, "x", vwSettings.getX(), vwHome.getWidth());

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(homex).with(settingsx);
        animSetXY.setDuration(300);
        animSetXY.start();
        isOpen = false;
    }

    @Override
    public void close() { closeSettings(); }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every fragment gets every result regardless of request code, so each fragment must check
        // the code itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openSettings() {
        int settingsVisible = getResources().getDimensionPixelSize(R.dimen.spacing_xx);
        // Example: with a home width of 1080 and a spacing of 96, home moves to x = -984, leaving
        // its right edge at x = 96 while settings slides to x = 0.
        int x = -vwHome.getWidth() + settingsVisible;
        ObjectAnimator homex = ObjectAnimator.ofFloat(vwHome, "x", vwHome.getX(), x);
        ObjectAnimator settingsx = ObjectAnimator.ofFloat(vwSettings, "x", vwSettings.getX(), 0);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(homex).with(settingsx);
        animSetXY.setDuration(300);
        animSetXY.start();
        isOpen = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only defers to the superclass; the new intent is not read here.
        super.onNewIntent(intent);
    }
}
