package com.velbevio.invoicefolder;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * EventBus index of the invoice module. It has no @Subscribe methods: it only posts (ImageEven, ProgressEven).
 */
public class MyInvoiceFolderLibIndex implements SubscriberInfoIndex {

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return null;
    }
}
