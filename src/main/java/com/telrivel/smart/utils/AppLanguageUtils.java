package com.telrivel.smart.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app's chosen language to a context.
 */
public class AppLanguageUtils {

    /**
     * Returns a context whose resources use the given language tag, e.g. "en", "zh-HK" or "zh".
     */
    public static Context attachBaseContext(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(configuration);
    }
}
