/*
 * Persists app and per-account state in the private SharedPreferences file "data": login details,
 * cached server JSON, draft texts, refresh times and version numbers. Every setter writes through
 * one shared editor and calls commit(), so the value is saved before the method returns; getters
 * read the same preferences object. Many keys are a base key plus "_" and
 * MyApplication.getCurrentUserId(), looked up again on every call, so the same getter returns
 * another account's value once the current user changes. Structured values are kept as JSON and
 * turned back into objects with Gson, with an empty string meaning nothing was stored.
 */
package com.lanlelia.nvchuang.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlelia.nvchuang.model.LetterPosModel;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.responseModel.JiangTopModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint rule is silenced because edit() is taken once in the constructor and kept open; each
 * setter commits its own change right after putting it.
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {

    private SharedPreferences prefs;
    /**
     * Shared by every setter; since each put is followed by commit(), no change is left pending
     * between calls.
     */
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; every AppPreferences opened from any Context
        // of the app works on this same "data" file.
        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getLoginUserName(){
        return prefs.getString(PrefKeys.LOGIN_USER_NAME, "");
    }

    public void setLoginUserName(String userName){
        editor.putString(PrefKeys.LOGIN_USER_NAME, userName);
        editor.commit();
    }

    public void setLoginUserPwd(String userPwd){
        editor.putString(PrefKeys.LOGIN_USER_PWD, userPwd);
        editor.commit();
    }

    public LoginUserModel getLoginUserModel(){
        Gson g = new Gson();
        // An empty stored string means no model was saved, so a new LoginUserModel is returned
        // instead of null; otherwise the JSON written by setLoginUserModel is parsed back with
        // Gson.
        return "".equals(prefs.getString(PrefKeys.USER_MODEL, "")) ? new LoginUserModel() : g.fromJson(prefs.getString(PrefKeys.USER_MODEL, ""), LoginUserModel.class);
    }

    public void setLoginUserModel(LoginUserModel model){
        Gson g = new Gson();
        // Serialised with a fresh Gson instance, using the same field mapping that
        // getLoginUserModel reads back.
        editor.putString(PrefKeys.USER_MODEL, g.toJson(model));
        editor.commit();
    }

    public String getUserId() {
        // This key has no account suffix, so one user id is shared by all accounts; getUserIdForDb
        // reads the same key.
        return prefs.getString(PrefKeys.USER_ID, "");
    }

    public void setUserId(String userId) {
        editor.putString(PrefKeys.USER_ID, userId);
        editor.commit();
    }

    public String getUserName() {
        return prefs.getString(PrefKeys.USER_NAME, "");
    }

    public void setUserName(String userName) {
        editor.putString(PrefKeys.USER_NAME, userName);
        editor.commit();
    }

    public String getUserIcon() {
        return prefs.getString(PrefKeys.USER_ICON, "");
    }

    public void setUserIcon(String userIcon) {
        editor.putString(PrefKeys.USER_ICON, userIcon);
        editor.commit();
    }

    public String getLoginSig() {
        // Scoped to the account: for user id "42" the key is LOGIN_SIG + "_42", so each account
        // keeps its own signature under whatever id MyApplication reports at the moment of the
        // call.
        return prefs.getString(PrefKeys.LOGIN_SIG + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setLoginSig(String loginSig) {
        editor.putString(PrefKeys.LOGIN_SIG + "_" + MyApplication.getCurrentUserId(), loginSig);
        editor.commit();
    }

    public void setUserStatus(String status) {
        editor.putString(PrefKeys.USER_STATUS, status);
        editor.commit();
    }

    public String getChatWith() {
        // Defaults to "-1" rather than an empty string when nothing has been stored.
        return prefs.getString(PrefKeys.CHAT_WITH, "-1");
    }

    public void setChatWith(String chatWith) {
        editor.putString(PrefKeys.CHAT_WITH, chatWith);
        editor.commit();
    }

    public JiangTopModel getJiangTop(Gson g){
        // Uses the caller's Gson. An empty stored string yields an empty JiangTopModel; otherwise
        // the JSON saved by setJiangTopJson is parsed, and text that does not fit the model makes
        // Gson throw.
        return "".equals(prefs.getString(PrefKeys.JIANG_TOP, "")) ? new JiangTopModel() : g.fromJson(prefs.getString(PrefKeys.JIANG_TOP, ""), JiangTopModel.class);
    }

    public void setJiangTopJson(String jiangTopJson){
        // Stores the JSON text as given, without checking it; getJiangTop parses it only when
        // read.
        editor.putString(PrefKeys.JIANG_TOP, jiangTopJson);
        editor.commit();
    }

    public List<JiangTopModel> getJiangList(Gson g){
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // JiangTopModel items rather than generic maps; with nothing stored a new empty list is
        // returned.
        return "".equals(prefs.getString(PrefKeys.JIANG_LIST, "")) ? new ArrayList<JiangTopModel>() : g.fromJson(prefs.getString(PrefKeys.JIANG_LIST, ""), new TypeToken<List<JiangTopModel>>() {}.getType());
    }

    public void setJiangListJson(String jiangListJson){
        editor.putString(PrefKeys.JIANG_LIST, jiangListJson);
        editor.commit();
    }

    public List<LetterPosModel> getLetterPosList(Gson g){
        // Reads back what setLetterPosList wrote, with an empty list when nothing has been saved.
        return "".equals(prefs.getString(PrefKeys.LETTER_POS, "")) ? new ArrayList<LetterPosModel>() : g.fromJson(prefs.getString(PrefKeys.LETTER_POS, ""), new TypeToken<List<LetterPosModel>>() {}.getType());
    }

    public void setLetterPosList(Gson g, List<LetterPosModel> list){
        // The list is serialised here with the caller's Gson, unlike setJiangListJson, which takes
        // ready-made JSON.
        editor.putString(PrefKeys.LETTER_POS, g.toJson(list));
        editor.commit();
    }

    public String getLastDynamicNewMsgIcon() {
        return prefs.getString(PrefKeys.LAST_DYNAMIC_NEW_MSG_ICON + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setLastDynamicNewMsgIcon(String icon) {
        editor.putString(PrefKeys.LAST_DYNAMIC_NEW_MSG_ICON + "_" + MyApplication.getCurrentUserId(), icon);
        editor.commit();
    }

    public String getIsAuth()
    {
        return prefs.getString(PrefKeys.IS_AUTH,"");
    }

    public void setIsAuth(String isAuth)
    {
        editor.putString(PrefKeys.IS_AUTH, isAuth);
        editor.commit();
    }

    public String getNewMsgNotificationType()
    {
        return prefs.getString(PrefKeys.NEW_MSG_NOTIFICATION_TYPE,"");
    }

    public void setNewMsgNotificationType(String newMsgNotificationType)
    {
        editor.putString(PrefKeys.NEW_MSG_NOTIFICATION_TYPE, newMsgNotificationType);
        editor.commit();
    }

    public long getRefreshTime() {
        // The time is kept as a decimal string with default "0" and parsed back, so a stored
        // "12345" returns 12345L; a stored value that is not a whole number makes parseLong throw
        // NumberFormatException.
        return  Long.parseLong(prefs.getString(PrefKeys.REFRESH_TIME, "0"));
    }

    public void setRefreshTime(long time) {
        // Appending to "" turns the long into its decimal text so getRefreshTime can parse it.
        editor.putString(PrefKeys.REFRESH_TIME, time + "");
        editor.commit();
    }

    public String getNewVersion() {
        // Defaults to "0" when no version has been stored.
        return prefs.getString(PrefKeys.NEW_VERSION, "0");
    }

    public void setNewVersion(String version) {
        editor.putString(PrefKeys.NEW_VERSION, version);
        editor.commit();
    }

    public String getMyClassesCount() {
        // Per-account count, kept as text with default "0".
        return prefs.getString(PrefKeys.MY_CLASSES_COUNT + "_" + MyApplication.getCurrentUserId(), "0");
    }

    public void setMyClassesCount(String count) {
        editor.putString(PrefKeys.MY_CLASSES_COUNT + "_" + MyApplication.getCurrentUserId(), count);
        editor.commit();
    }

    public String getMyClassesData() {
        return prefs.getString(PrefKeys.MY_CLASSES_DATA + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setMyClassesData(String data) {
        editor.putString(PrefKeys.MY_CLASSES_DATA + "_" + MyApplication.getCurrentUserId(), data);
        editor.commit();
    }

    public String getMyPoints() {
        // Per account, with "-1" returned when nothing has been stored for that account.
        return prefs.getString(PrefKeys.MY_POINTS + "_" + MyApplication.getCurrentUserId(), "-1");
    }

    public void setMyPoints(String points) {
        editor.putString(PrefKeys.MY_POINTS + "_" + MyApplication.getCurrentUserId(), points);
        editor.commit();
    }

    public String getLastDynamicNewMsgIconAlt() {
        return prefs.getString(PrefKeys.LAST_DYNAMIC_NEW_MSG_ICON_ALT + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setLastDynamicNewMsgIconAlt(String icon) {
        editor.putString(PrefKeys.LAST_DYNAMIC_NEW_MSG_ICON_ALT + "_" + MyApplication.getCurrentUserId(), icon);
        editor.commit();
    }

    public String getMainCommunityModel() {
        return prefs.getString(PrefKeys.MAIN_COMMUNITY_MODEL + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setMainCommunityModel(String main_community) {
        editor.putString(PrefKeys.MAIN_COMMUNITY_MODEL + "_" + MyApplication.getCurrentUserId(), main_community);
        editor.commit();
    }

    public String getMainCommunityTopicList(String community_id) {
        // Keyed by both account and community: user "7" and community "3" give
        // MAIN_COMMUNITY_TOPIC_LIST + "_7_3", so each community's topic list is cached separately.
        return prefs.getString(PrefKeys.MAIN_COMMUNITY_TOPIC_LIST + "_" + MyApplication.getCurrentUserId() + "_" + community_id, "");
    }

    public void setMainCommunityTopicList(String community_id, String topic_list) {
        editor.putString(PrefKeys.MAIN_COMMUNITY_TOPIC_LIST + "_" + MyApplication.getCurrentUserId() + "_" + community_id, topic_list);
        editor.commit();
    }

    public String getMoreCommunityList() {
        return prefs.getString(PrefKeys.MORE_COMMUNITY_LIST + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setMoreCommunityList(String more_community) {
        editor.putString(PrefKeys.MORE_COMMUNITY_LIST + "_" + MyApplication.getCurrentUserId(), more_community);
        editor.commit();
    }

    public String getCommunitySignData() {
        return prefs.getString(PrefKeys.COMMUNITY_SIGN_DATA + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setCommunitySignData(String sign_data) {
        editor.putString(PrefKeys.COMMUNITY_SIGN_DATA + "_" + MyApplication.getCurrentUserId(), sign_data).toString();
        editor.commit();
    }

    public String getDefaultCommunityId() {
        // Defaults to "0" for an account that has never stored a default community.
        return prefs.getString(PrefKeys.DEFAULT_COMMUNITY_ID + "_" + MyApplication.getCurrentUserId(), "0");
    }

    public void setDefaultCommunityId(String community_id) {
        editor.putString(PrefKeys.DEFAULT_COMMUNITY_ID + "_" + MyApplication.getCurrentUserId(), community_id).toString();
        editor.commit();
    }

    public int getVersionCode(){
        // Stored as an int, unlike the string-valued keys; reading this key with a different
        // getter type would make SharedPreferences throw ClassCastException.
        return prefs.getInt(PrefKeys.VERSION_CODE, 0);
    }

    public void setVersionCode(int code){
        editor.putInt(PrefKeys.VERSION_CODE, Integer.valueOf(code)).toString();
        editor.commit();
    }

    public void setContactLastRefreshTime(long time) {
        // Written with putLong, so it must be read back with getLong.
        editor.putLong(PrefKeys.CONTACT_LAST_REFRESH_TIME, time).toString();
        editor.commit();
    }

    public long getDiscoveryLastRefreshTime() {
        // Returns 0 when no refresh has ever been recorded.
        return prefs.getLong(PrefKeys.DISCOVERY_LAST_REFRESH_TIME, 0);
    }

    public void setDiscoveryLastRefreshTime(long time) {
        editor.putLong(PrefKeys.DISCOVERY_LAST_REFRESH_TIME, time).toString();
        editor.commit();
    }

    public void setDynamicInfo(String info){
        editor.putString(PrefKeys.DYNAMIC_INFO + "_" + MyApplication.getCurrentUserId(), info).toString();
        editor.commit();
    }

    public String getDynamicListJson() {
        // The key joins DYNAMIC_DATA_PREFIX, DYNAMIC_DATA and the account suffix; the default "[]"
        // lets a caller parse the result as an empty JSON array before anything is saved.
        return prefs.getString(PrefKeys.DYNAMIC_DATA_PREFIX + PrefKeys.DYNAMIC_DATA + "_" + MyApplication.getCurrentUserId(), "[]");
    }

    public void setDynamicData(String dynamicData) {
        editor.putString(PrefKeys.DYNAMIC_DATA_PREFIX + PrefKeys.DYNAMIC_DATA + "_" + MyApplication.getCurrentUserId(), dynamicData).toString();
        editor.commit();
    }

    public String getUserIdForDb() {
        return prefs.getString(PrefKeys.USER_ID, "");
    }

    public String getDatabaseName(){
        // Joins the school code, the literal "emba" and the stored user id: school code 3 and user
        // id "42" give "3emba42.db", and with nothing stored the name is "0emba.db".
        return getSchoolCode() + "emba" + getUserIdForDb() + ".db";
    }

    public int getSchoolCode() {
        // Read as an int with default 0.
        return prefs.getInt(PrefKeys.SCHOOL_CODE, 0);
    }

    //发布文章活动暂存内容
    public String getActivityTempContent() {
        // Per-account draft, returned as "" when nothing has been saved.
        return prefs.getString(PrefKeys.ACTIVITY_TEMP_CONTENT + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setActivityTempContent(String activity_temp_content) {
        editor.putString(PrefKeys.ACTIVITY_TEMP_CONTENT + "_" + MyApplication.getCurrentUserId(), activity_temp_content).toString();
        editor.commit();
    }

    //发布文章活动暂存内容
    public String getArticleTempContent() {
        // Kept under its own key, separate from the activity draft, so the two drafts do not
        // overwrite each other.
        return prefs.getString(PrefKeys.ARTICLE_TEMP_CONTENT + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setArticleTempContent(String article_temp_content) {
        editor.putString(PrefKeys.ARTICLE_TEMP_CONTENT + "_" + MyApplication.getCurrentUserId(), article_temp_content).toString();
        editor.commit();
    }

    //发布文章活动id
    public String getActivityId() {
        // Per-account id, "" when none has been saved.
        return prefs.getString(PrefKeys.ACTIVITY_ID + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setActivityId(String activity_id) {
        editor.putString(PrefKeys.ACTIVITY_ID + "_" + MyApplication.getCurrentUserId(), activity_id).toString();
        editor.commit();
    }

    //签到请求地址
    public String getSignDataUrl() {
        // Per-account address, "" when none has been saved.
        return prefs.getString(PrefKeys.SIGN_DATA_URL + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setSignDataUrl(String sign_data_url) {
        editor.putString(PrefKeys.SIGN_DATA_URL + "_" + MyApplication.getCurrentUserId(), sign_data_url).toString();
        editor.commit();
    }

    //签到日期
    public String getSignDate() {
        // Per-account text, "" when no date has been saved.
        return prefs.getString(PrefKeys.SIGN_DATE + "_" + MyApplication.getCurrentUserId(), "");
    }

    public void setSignDate(String sign_date) {
        editor.putString(PrefKeys.SIGN_DATE + "_" + MyApplication.getCurrentUserId(), sign_date).toString();
        editor.commit();
    }

    //社区最后一次刷新时间
    public void setCommunityLastRefreshTime(String time) {
        // Stored as a per-account string, unlike the contact and discovery refresh times, which
        // use putLong without an account suffix.
        editor.putString(PrefKeys.COMMUNITY_LAST_REFRESH_TIME + "_" + MyApplication.getCurrentUserId(), time).toString();
        editor.commit();
    }
}
