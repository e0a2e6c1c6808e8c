package com.velbevio.guotou.common.getui

import com.igexin.sdk.PushService

/**
 * 个推推送服务，由 App 交给 PushManager.initialize
 */
class DemoPushService : PushService()
