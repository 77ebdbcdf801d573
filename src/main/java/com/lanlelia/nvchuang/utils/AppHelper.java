package com.lanlelia.nvchuang.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音: toPinyin turns Chinese text into lower-case pinyin letters without tones or spaces
 * ("张三" gives "zhangsan"); other characters pass through.
 */
public class AppHelper {
    private static AppHelper instance;
    private final Transliterator transliterator;

    private AppHelper() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public String toPinyin(String text) {
        return transliterator.transliterate(text).replace(" ", "").toLowerCase();
    }
}
