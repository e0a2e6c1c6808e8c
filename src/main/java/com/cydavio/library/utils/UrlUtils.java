/*
 * Extracts the host part of an address string.
 */
package com.cydavio.library.utils;

/**
 * 地址工具
 */
public class UrlUtils {

    /**
     * 取地址中的域名（含端口），如 "http://a.b.com:8080/x?y" 得 "a.b.com:8080"；空地址返回 ""
     */
    public static String getDomain(String url) {
        if (url == null) {
            return "";
        }
        String domain = url.trim();
        // The scheme is removed only when "://" is present, so "a.com/x" also gives "a.com".
        int schemeEnd = domain.indexOf("://");
        if (schemeEnd != -1) {
            domain = domain.substring(schemeEnd + 3);
        }
        // The string is cut at each of '/', '?' and '#' in turn. For example, "a.com?x/y" becomes
        // "a.com?x" after '/', then "a.com" after '?'. A blank address trims to "".
        for (char end : new char[]{'/', '?', '#'}) {
            int index = domain.indexOf(end);
            if (index != -1) {
                domain = domain.substring(0, index);
            }
        }
        return domain;
    }
}
