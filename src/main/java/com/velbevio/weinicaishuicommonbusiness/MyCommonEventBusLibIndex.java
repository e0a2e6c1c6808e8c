/*
 * Gives EventBus a prebuilt index of the subscriber methods in this module. The static block fills
 * SUBSCRIBER_INDEX once, when the class loads, keyed by subscriber class. EventBus then asks
 * getSubscriberInfo for each class it registers. Each entry pairs a method name with its event
 * type and delivery thread.
 */
package com.velbevio.weinicaishuicommonbusiness;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBus 订阅索引：本模块（com.velbevio.weinicaishuicommonbusiness）的 @Subscribe 方法，
 * 写法同 EventBus 注解处理器的输出
 */
public class MyCommonEventBusLibIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag lets EventBus also check superclasses. Names and parameter types must
        // match the activity's declared methods exactly; the two eventBusDatePicker entries are
        // overloads told apart by event type.
        putIndex(new SimpleSubscriberInfo(com.velbevio.weinicaishuicommonbusiness.features.webview.CommonWebviewActivity.class,
                true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventBusDatePicker", com.haibin.calendarview.Calendar.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusDatePicker", java.util.List.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventbusRefreshList", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusProgressEven",
                    com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusGetImgAll", java.util.List.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // One entry per subscriber class; a second put for the same class would replace the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Classes with no entry get null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
