package com.velbevio.guotou.common.bean;

/**
 * Answer of the todo count request: the number shown on the launcher badge.
 */
public class CommonBean {
    public int count;
}
