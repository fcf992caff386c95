package com.alnovo.autosales.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font from the app's assets once and hands the same Typeface to every screen after
 * that.
 */
public class FontCache {
    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String assetPath, Context context) {
        synchronized (fontCache) {
            Typeface typeface = fontCache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                fontCache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
