/*
 * Applies the language saved in MySharedPreference to Android resources. getSetLocale turns the
 * stored name into a Locale, with "auto" meaning the device's first locale. wrapContext returns a
 * new context configured with that locale and is used from attachBaseContext, while applyChange
 * updates an existing context's resources in place after the setting changes. On Android N and
 * later both also make that locale the process-wide default LocaleList.
 */
package com.beltetra.multicall.global;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 多语言切换
 */
public class LanguageUtils {
    private static final String TAG = "LanguageUtils";
    public static final String AUTO = "auto";
    public static final String CHINESE_SIMPLE = "zh_CN";
    public static final String ENGLISH = "en";

    private LanguageUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断是否为设置的语言
     */
    public static boolean isSetValue(Context context) {
        // True when the locale in the context's current configuration equals the saved one.
        return context.getResources().getConfiguration().locale.equals(getSetLocale(context));
    }

    /**
     * 获取设置的Locale
     */
    private static Locale getSetLocale(Context mContext) {
        String localeName = MySharedPreference.getLocaleName(mContext);
        if (localeName.equals(AUTO)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Resources.getSystem() gives the device configuration, not this app's overridden
                // one, so "auto" follows the device language.
                return Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                return Locale.getDefault();
            }
        } else {
            // The name is split on "_": "zh_CN" gives language "zh" and country "CN", "en" gives
            // only a language, and any third part is ignored.
            String[] arr = localeName.split("_");
            String language = arr[0];
            if (arr.length > 1) {
                String country = arr[1];
                return new Locale(language, country);
            } else {
                return new Locale(language);
            }
        }
    }

    /**
     * 返回使用设置语言的Context
     */
    public static Context wrapContext(Context context) {
        Resources resources = context.getResources();
        //设置系统语言，在这里进行判断返回
        Locale setLocale = getSetLocale(context);

        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(setLocale);
            LocaleList localeList = new LocaleList(setLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(setLocale);
        }

        return context.createConfigurationContext(config);
    }

    public static void setSystemDefaultLocale(Locale locale) {
    }

    /**
     * 手动设置应用语言后，需要调用此方法
     *
     * @param context 上下文，需要是 Activity.this，或 Application
     */
    public static void applyChange(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        //设置系统语言，在这里进行判断返回
        Locale setLocale = getSetLocale(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(setLocale);
            LocaleList localeList = new LocaleList(setLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(setLocale);
        }
        // Unlike wrapContext, this changes the given context's existing resources instead of
        // returning a new context, so it serves contexts that already exist.
        resources.updateConfiguration(config, metrics);
    }
}
