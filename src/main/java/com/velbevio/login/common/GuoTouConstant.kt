/*
 * Holds the preference key under which login stores the app scan headers.
 */
package com.velbevio.login.common

/**
 * Description:常量
 */
object GuoTouConstant {
    const val APP_SCAN_HEADERS = "App_Scan_headers"
}
