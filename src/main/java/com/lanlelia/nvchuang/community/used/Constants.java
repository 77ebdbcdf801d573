/*
 * Shared settings for the community screens: page size, link-matching patterns, service base
 * addresses, broadcast action names and file locations.
 */
package com.lanlelia.nvchuang.community.used;

import android.os.Environment;

import com.lanlelia.nvchuang.utils.MyApplication;

public class Constants {
    // 每页条数
    public static int PAGE_NUM = 20;
    //    正则表达式
    public static final String MATCHER_TWO_STRING = "((http://|https://|[Ww][Ww][Ww].)[^\u4E00-\u9FA5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4E00-\u9FA5\\s，（）\\,\\(\\)]*)|(\\d{7,18})|(@*:$)";
    /**
     * Matches either an http, ftp or https address running up to whitespace, a character in the
     * range U+4E00 to U+9FA5, a comma or a parenthesis, or a run of 7 to 18 digits; MATCHER_URL
     * keeps only the address part.
     */
    public static final String MATCHER_STRING = "((http|ftp|https)://[^\\u4e00-\\u9fa5\\s,()\\,\\(\\)]*)|(\\d{7,18})";
    public static final String MATCHER_URL = "((http|ftp|https)://[^\\u4e00-\\u9fa5\\s,()\\,\\(\\)]*)";
    /***话题*/
    public static final String CommunityInterface = "";
    // URL路径
    public static final String URL = "http://interface.example/";
    public static final String URL_test = "http://interface.example/";
    public static final String RELEASE_URL = "http://interface.example/";

    /**
     * These action names carry MyApplication.actionPrefix, so they take whatever that prefix holds
     * when this class is initialised.
     */
    public static final String TI_ACTION = MyApplication.actionPrefix + "ti_action";//上传 进度动作

    public final static String CommunityAction = MyApplication.actionPrefix + "action.community";//话题

    public static final String AuthAction = MyApplication.actionPrefix + "action.auth";
    // 消息图片缓存目录
    public static String TH_IMG_CACHE_DIR = "";
    /**
     * These path fields are not final, so code can assign them at run time.
     */
    public static String ORG_IMG_CACHE_DIR = "";
    public static String SAVE_ORG_IMG_PATH = "";
    public static String FILE_DIR = Environment.getExternalStorageDirectory() + "/tencent/IMSDK_DEMO/FILE/";
    public static String IMAG_DIR = Environment.getExternalStorageDirectory() + "/tencent/IMSDK_DEMO/IMG/";
    public static String CHAT_FILE_PATH = "";
    public static String ACTIVITY_FILES = "";
    public static String ACTIVITY_APPLY = "";
    //   图片文件路径
    public static String IMAGE_PATH;
}
