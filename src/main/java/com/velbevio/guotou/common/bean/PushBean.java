package com.velbevio.guotou.common.bean;

/**
 * Push payload; remark is itself a JSON text of a {@link RemarkBean}.
 */
public class PushBean {
    public String title;
    public String message;
    public String eventUrl;
    public String remark;

    public static class RemarkBean {
        /** launcher badge count; empty clears the badge */
        public String count;
        /** "1" raises a notification or dialog */
        public String isShow;
    }
}
