/*
 * Keeps the user's interface language choice in private shared preferences and applies it to a
 * context's resource configuration. mContext must be assigned before setLanguage or getLanguage
 * runs. getLocale maps the stored choice, or the device language when nothing is stored, to a
 * Locale, and attachBaseContext applies it in the way the API level needs.
 */
package com.fenvofen.s530.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtil {

    /**
     * Used only to open the preferences; setLanguage and getLanguage throw an Error while it is
     * null.
     */
    public static Context mContext;
    // 未定义
    public final static int UNDEFINED = 0;
    // 中文
    public final static int CHINESE = 1;
    // 英文
    public final static int ENGLISH = 2;

    // 保存语言的设置
    public static void setLanguage(int language) {
        // Only CHINESE and ENGLISH may be stored, because UNDEFINED is what getLanguage reads as
        // "no choice yet".
        if (language != CHINESE && language != ENGLISH) {
            throw new Error("不支持设置该语言！");
        }
        if (mContext == null) {
            throw new Error("未初始化context!");
        }
        SharedPreferences sp = mContext.getSharedPreferences("language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("language", language);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    // 获取语言的设置
    public static int getLanguage() {
        if (mContext == null) {
            throw new Error("未初始化context!");
        }
        SharedPreferences sp = mContext.getSharedPreferences("language", Context.MODE_PRIVATE);
        int language = sp.getInt("language", UNDEFINED);
        // With nothing stored, only the language code is compared, so Chinese of any region gives
        // CHINESE and every other device language gives ENGLISH.
        if (language == UNDEFINED) {
            return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()) ? CHINESE : ENGLISH;
        }
        return language;
    }

    public static Context attachBaseContext(Context context) {
        // From API 24 a new configuration context is built and the caller must use the returned
        // one; below that the given context's resources are changed in place and the same context
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createResources(context);
        } else {
            updateResources(context);
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createResources(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocale());
        resources.updateConfiguration(configuration, dm);

        return context.createConfigurationContext(configuration);
    }

    // 更新语言配置
    public static void updateResources(Context context) {
        Locale locale = getLocale();

        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        resources.updateConfiguration(configuration, dm);
    }

    private static Locale getLocale() {
        // 判断语言类型
        Locale locale = null;
        switch (getLanguage()) {
            case CHINESE:
                locale = Locale.CHINESE;
                break;
            case ENGLISH:
            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }


}
