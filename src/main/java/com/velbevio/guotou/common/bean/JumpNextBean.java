package com.velbevio.guotou.common.bean;

/**
 * Page message of HG_AppHomeOpenNewView: the next page's url, or the item type
 * (TicketBags, PreviewImage) with the image list and the position to show.
 */
public class JumpNextBean {
    public String url;
    public String itemType;
    public int index;
    public String[] urlList;
}
