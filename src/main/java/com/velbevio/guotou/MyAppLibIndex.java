/*
 * Maps each activity that listens on EventBus to the methods it listens with, giving for each
 * method the event type it takes and main-thread delivery. The static block fills the map once
 * when the class loads, and putIndex keys each entry by its subscriber class. After that,
 * getSubscriberInfo only reads the map. Each method name must match a method of that class that
 * takes one parameter of the listed event type, so renaming such a method means changing its entry
 * here too.
 */
package com.velbevio.guotou;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/** EventBus subscriber index of the app and login screens. */
public class MyAppLibIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class and filled only in the static block below, so lookups never see a
     * half-built map once the class is loaded.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument tells EventBus to look at the subscriber's superclasses as well.
        putIndex(new SimpleSubscriberInfo(com.velbevio.guotou.features.webview.NextWVActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventBusReload", com.velbevio.weinicaishuicommonbusiness.common.even.ReLoadEven.class,
                    ThreadMode.MAIN),
        }));

        // A posted RegistEven reaches isActive here and also ForgetPasswordActivity.finish and
        // RegisterActivity.finish, for whichever of them are registered at the time; PassWordEven
        // likewise reaches both rePassword and setpwdSuc.
        putIndex(new SimpleSubscriberInfo(com.velbevio.login.features.login.LoginActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("isActive", com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("rePassword", com.velbevio.weinicaishuicommonbusiness.common.even.PassWordEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("pushEven", com.velbevio.weinicaishuicommonbusiness.common.even.PushEven.class,
                    ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.velbevio.login.features.other.ForgetPasswordActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("setpwdSuc", com.velbevio.weinicaishuicommonbusiness.common.even.PassWordEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("finish", com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven.class,
                    ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.velbevio.login.features.other.RegisterActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("finish", com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven.class,
                    ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.velbevio.login.features.other.SettingActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshPhone",
                    com.velbevio.weinicaishuicommonbusiness.common.even.BindingPhoneEven.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Uses the info's own subscriber class as the key, so a second entry for the same class would
     * replace the first.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not put in the map above, for example a class from the
        // invoice module.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
