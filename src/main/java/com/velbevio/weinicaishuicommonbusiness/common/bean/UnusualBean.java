package com.velbevio.weinicaishuicommonbusiness.common.bean;

import java.util.List;

/**
 * Exceptions found on one bill and its void state (0 active, 1 voided, 999 no void bar).
 */
public class UnusualBean {
    public List<String> errorInfo;
    public int isAbandoned;
}
