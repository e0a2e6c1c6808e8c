/*
 * An EventBus subscriber index: a static map from three subscriber classes to their handler
 * methods, built once when the class loads. getSubscriberInfo hands EventBus each class's method
 * names, event types and thread modes, so a renamed or retyped handler must also be changed here.
 * Every listed handler uses ThreadMode.MAIN, so events reach it on the main thread. The true flag
 * lets superclass subscriber info be checked too.
 */
package com.velbevio.expenseaccount;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/** EventBus subscriber index of the expense module. */
public class MyExpenseAccountLibIndex implements SubscriberInfoIndex {
    /**
     * Keys are subscriber classes, and each value lists that class's handler methods.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The create screen's seven handlers cover images, image deletion, upload progress,
        // network events and added orders.
        putIndex(new SimpleSubscriberInfo(com.velbevio.expenseaccount.features.reimbursement.CreateExpenseAccountActivity.class,
                true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getImage", com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("reCount", com.velbevio.weinicaishuicommonbusiness.common.even.ImageDelEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("setProgress", com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusDeleteImg",
                    com.velbevio.weinicaishuicommonbusiness.common.bean.DeleteImageEven.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("setImageEvenList", java.util.List.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusNetworkOperation",
                    com.velbevio.weinicaishuicommonbusiness.common.even.NetworkEven.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusAddOrder", com.velbevio.weinicaishuicommonbusiness.common.bean.AddOrder.class,
                    ThreadMode.MAIN),
        }));

        // The details screen has the same image and network handlers as the create screen, plus
        // bill selection and no added-order handler.
        putIndex(new SimpleSubscriberInfo(com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsActivity.class,
                true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("getImage", com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("setImageEvenList", java.util.List.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("reCount", com.velbevio.weinicaishuicommonbusiness.common.even.ImageDelEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("setProgress", com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusDeleteImg",
                    com.velbevio.weinicaishuicommonbusiness.common.bean.DeleteImageEven.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusNetworkOperation",
                    com.velbevio.weinicaishuicommonbusiness.common.even.NetworkEven.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusSelectBill",
                    com.velbevio.weinicaishuicommonbusiness.common.even.AppSelectBillEvent.class, ThreadMode.MAIN),
        }));

        // The fragment handles refresh and submit events and added orders.
        putIndex(new SimpleSubscriberInfo(com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsFragment.class,
                true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("eventRefresh",
                    com.velbevio.weinicaishuicommonbusiness.common.even.AppPostRefreshReimbDetail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("eventSubmit", com.velbevio.weinicaishuicommonbusiness.common.even.AppPostSumbit.class,
                    ThreadMode.MAIN),
            new SubscriberMethodInfo("eventBusAddOrder", com.velbevio.weinicaishuicommonbusiness.common.bean.AddOrder.class,
                    ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // A second entry for the same class would replace the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not listed in this index.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
