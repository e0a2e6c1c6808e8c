package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * The logged-in user as kept in DaoPrefs.
 */
public class User {
    public String id;
}
