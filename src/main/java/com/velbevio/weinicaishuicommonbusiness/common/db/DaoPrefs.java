/*
 * Persists app settings and session data in one private SharedPreferences file: the token, the
 * logged-in user as JSON, the login name, ad and logo URLs, FTP connection details and sort
 * choices. A lazily created singleton holds the preferences and one shared editor. Each setter
 * puts one key and commits at once, and each getter reads with a fixed default. getUser decodes
 * the stored JSON through GsonUtil, and the per-user corp entry is keyed by that user's id, so a
 * user must be saved before those methods are used. The city timestamp is kept through SPUtils
 * under the same file name.
 */
package com.velbevio.weinicaishuicommonbusiness.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.app.BaseApplication;
import com.cydavio.library.utils.GsonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.bean.User;

/**
 * SharedPreferences 保存信息
 */
public class DaoPrefs {

    private static final String USER_ID = "user_id";
    private static final String USER_INFO = "user_info";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_PWD = "user_pwd";
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String CITY_CODES = "city_codes";
    private static final String AD_FILE_URL = "ad_file_url";
    private static final String START_LOGO_URL = "start_logo_url";
    private static final String AD_LINK_URL = "ad_link_url";
    private static final String DOWNLOAD_ID = "download_ID";
    private static final String VERSION_CODE = "version_code";
    private static final String CURRENT_TOKEN_INFO = "current_token_info";
    private static final String CURRENT_TOKEN_CODE = "current_token_code";
    private static final String CLIENT_ID = "clientid";
    private static final String FILE_SORT_CODE = "file_sort_code";
    private static final String IMAGE_SORT_CODE = "image_sort_code";
    private static final String PARTNER_ID = "partner_id";
    private static final String CUST_CODE = "cust_code";
    private static final String FEE_ID = "fee_id";
    private static final String FEE_CODE = "fee_code";
    private static final String WIFI = "WIFI";
    private static final String CITY_NAME = "city_name";
    private static final String VERSION = "version";
    private static final String PARK_DO_MAIN = "park_do_main";
    private static final String PARK_ID = "park_id";
    private static final String PARK_NAME = "park_name";
    /**
     * These key names are public, unlike the others, so code outside this class can refer to the
     * same FTP entries.
     */
    public static String FTP_WORK_DIR = "ftp_work_dir";
    public static String FTP_PORT = "ftp_port";
    public static String FTP_PASSWORD = "ftp_password";
    public static String FTP_TYPE = "ftp_type";
    public static String FTP_URL = "ftp_url";
    public static String FTP_USER_NAME = "ftp_user_name";
    public static String FTP_ID = "ftp_id";
    private static final String CITY_ID = "city_id";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DaoPrefs sInstance;
    private final SharedPreferences mPreferences;
    /**
     * Null only when mPreferences is null; every setter shares this one editor.
     */
    private final SharedPreferences.Editor mEditor;
    private static final String LASTMODIFYTIME = "lastModifyTime";

    /**
     * File name shared by the instance methods and the static SPUtils pair below, so all entries
     * live in the same preferences file.
     */
    private static final String NAME = "DbConfig";

    private DaoPrefs() {
        // Needs BaseApplication to be initialized, because the context comes from its instance.
        mPreferences = BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (mPreferences != null) {
            mEditor = mPreferences.edit();
        } else {
            mEditor = null;
        }

    }

    public static DaoPrefs getInstance() {
        if (sInstance == null) {
            sInstance = new DaoPrefs();
        }
        return sInstance;
    }

    public void setCurrentTokenInfo(String tokenInfo) {
        mEditor.putString(CURRENT_TOKEN_INFO, tokenInfo);
        // commit() writes synchronously, so the value is on disk before the method returns, at the
        // cost of blocking the calling thread.
        mEditor.commit();
    }

    public String getCurrentTokenInfo() {
        return mPreferences.getString(CURRENT_TOKEN_INFO, null);
    }

    //用户信息
    public User getUser() {
        // Null or empty stored text yields null without a parse attempt. Otherwise the JSON
        // becomes a User, so this and getUserInfo's raw string are the same data.
        String userStr = mPreferences.getString(USER_INFO, null);
        if (TextUtils.isEmpty(userStr)) {
            return null;
        } else {
            return GsonUtil.parse(userStr, User.class);
        }
    }

    public String getUserInfo() {
        return mPreferences.getString(USER_INFO, null);
    }

    //保存用户信息
    public void setUserInfo(String userInfo) {
        mEditor.putString(USER_INFO, userInfo);
        mEditor.commit();
    }

    //登陆名
    public String getLoginName() {
        return mPreferences.getString(LOGIN_NAME, null);
    }

    public void setLoginName(String loginName) {
        mEditor.putString(LOGIN_NAME, loginName);
        mEditor.commit();
    }

    public boolean isFirstLogin() {
        // Defaults to true, so a fresh install counts as a first login until
        // setIsFirstLogin(false) is stored.
        return mPreferences.getBoolean(IS_FIRST_LOGIN, true);
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        mEditor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
        mEditor.commit();
    }

    public void setCityCodes(String codes) {
        mEditor.putString(CITY_CODES, codes);
        mEditor.commit();
    }

    public String getCityCodes() {
        return mPreferences.getString(CITY_CODES, null);
    }

    public void setAdFileUrl(String url) {
        mEditor.putString(AD_FILE_URL, url);
        mEditor.commit();
    }

    public String getAdFileUrl() {
        return mPreferences.getString(AD_FILE_URL, null);
    }

    public void setStartLogoUrl(String url) {
        mEditor.putString(START_LOGO_URL, url);
        mEditor.commit();
    }

    public String getStartLogoUrl() {
        return mPreferences.getString(START_LOGO_URL, null);
    }

    public void setAdLinkUrl(String url) {
        mEditor.putString(AD_LINK_URL, url);
        mEditor.commit();
    }

    public String getAdLinkUrl() {
        return mPreferences.getString(AD_LINK_URL, null);
    }

    public long getDownloadId() {
        // Returns 0 when no download id has been stored.
        return mPreferences.getLong(DOWNLOAD_ID, 0);
    }

    public void setDownloadId(long downloadID) {
        mEditor.putLong(DOWNLOAD_ID, downloadID);
        mEditor.commit();
    }

    public void setVersionCode(int version) {
        mEditor.putInt(VERSION_CODE, version);
        mEditor.commit();
    }

    public int getVersionCode() {
        // Returns 1000 when no version code has been stored yet, for example on first launch.
        return mPreferences.getInt(VERSION_CODE, 1000);
    }
    public void setClientId(String clientId) {
        mEditor.putString(CLIENT_ID, clientId);
        mEditor.commit();
    }

    public String getClientId() {
        return mPreferences.getString(CLIENT_ID, null);
    }

    public void setFileSort(int sort) {
        mEditor.putInt(FILE_SORT_CODE, sort);
        mEditor.commit();
    }

    public int getFileSort() {
        return mPreferences.getInt(FILE_SORT_CODE, 0);
    }
    public void setImageSort(int sort) {
        mEditor.putInt(IMAGE_SORT_CODE, sort);
        mEditor.commit();
    }

    public int getImageSort() {
        return mPreferences.getInt(IMAGE_SORT_CODE, 0);
    }

    public void setPartnerId(String id) {
        mEditor.putString(PARTNER_ID, id);
        mEditor.commit();
    }

    public String getPartnerId() {
        return mPreferences.getString(PARTNER_ID, null);
    }

    public void setCustCode(String code) {
        mEditor.putString(CUST_CODE, code);
        mEditor.commit();
    }

    public String getCustCode() {
        return mPreferences.getString(CUST_CODE, null);
    }

    /**
     * Uses the FEE_ID key, and getFeedId reads the same key.
     */
    public void setFeedId(String id) {
        mEditor.putString(FEE_ID, id);
        mEditor.commit();
    }

    public String getFeedId() {
        return mPreferences.getString(FEE_ID, null);
    }


    public void setFeeCode(String code) {
        mEditor.putString(FEE_CODE, code);
        mEditor.commit();
    }

    public String getFeeCode() {
        return mPreferences.getString(FEE_CODE, null);
    }

    public void setIsWifi(boolean isWifi) {
        mEditor.putBoolean(WIFI, isWifi);
        mEditor.commit();
    }

    public boolean getIsWifi() {
        // Defaults to true when nothing is stored.
        return mPreferences.getBoolean(WIFI, true);
    }

    public void setFtpId(String id) {
        mEditor.putString(FTP_ID, id);
        mEditor.commit();
    }

    public String getFtpId() {
        return mPreferences.getString(FTP_ID, null);
    }

    public void setFtpUserName(String userName) {
        mEditor.putString(FTP_USER_NAME, userName);
        mEditor.commit();
    }

    public String getFtpUserName() {
        return mPreferences.getString(FTP_USER_NAME, null);
    }

    public void setFtpUrl(String url) {
        mEditor.putString(FTP_URL, url);
        mEditor.commit();
    }

    public String getFtpUrl() {
        return mPreferences.getString(FTP_URL, null);
    }

    public void setFtpType(String type) {
        mEditor.putString(FTP_TYPE, type);
        mEditor.commit();
    }

    public String getFtpType() {
        return mPreferences.getString(FTP_TYPE, null);
    }
    public void setFtpPassword(String pwd) {
        mEditor.putString(FTP_PASSWORD, pwd);
        mEditor.commit();
    }

    public String getFtpPassword() {
        return mPreferences.getString(FTP_PASSWORD, null);
    }

    public void setFtpWorkDir(String dir) {
        mEditor.putString(FTP_WORK_DIR, dir);
        mEditor.commit();
    }

    public String getFtpWorkDir() {
        return mPreferences.getString(FTP_WORK_DIR, null);
    }

    /**
     * The port is stored as text, so callers parse it before use.
     */
    public void setFtpPort(String port) {
        mEditor.putString(FTP_PORT, port);
        mEditor.commit();
    }

    public String getFtpPort() {
        return mPreferences.getString(FTP_PORT, null);
    }

    /**
     * The key is the stored user's id, not a fixed name, so each user gets one entry holding the
     * given corpId. This requires a saved user, because the key is read from getUser().id.
     */
    public void setUserIdAndCropId(String corpId) {
        mEditor.putString(getUser().id, corpId);
        mEditor.commit();
    }

    public boolean getUserIdAndCropId() {
        // True when the current user's entry holds a non-empty string, for example after
        // setUserIdAndCropId("c1"). An empty corpId counts as not set.
        return !TextUtils.isEmpty(mPreferences.getString(getUser().id, null));
    }

    public static void setCityLastModifyTime(String time) {
        // Goes through SPUtils instead of the shared editor, but writes to the same DbConfig file,
        // so it can be called statically without getInstance.
        SPUtils.getInstance(NAME).put(LASTMODIFYTIME,time);
    }

    public static String getCityLastModifyTime() {
        // Defaults to an empty string, unlike the instance getters, which default to null.
        return SPUtils.getInstance(NAME).getString(LASTMODIFYTIME,"");
    }
}
