// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager). There is no push server here: the
// deliver* methods play its part, starting the registered GTIntentService with a message.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends PushService> pushService;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends PushService> pushService) {
        this.pushService = pushService;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        this.intentService = intentService;
    }

    /** Hands a pass-through message to the app; false when no intent service is registered. */
    public boolean deliverPayload(Context context, byte[] payload) {
        return deliver(context, GTIntentService.KIND_PAYLOAD, new GTTransmitMessage(payload));
    }

    /** Gives the app its client id, as the server does once the app is registered. */
    public boolean deliverClientId(Context context, String clientId) {
        return deliver(context, GTIntentService.KIND_CLIENT_ID, clientId);
    }

    /** Hands the app the result of a command (e.g. a SetTagCmdMessage). */
    public boolean deliverCommand(Context context, GTCmdMessage message) {
        return deliver(context, GTIntentService.KIND_COMMAND, message);
    }

    private boolean deliver(Context context, String kind, Serializable message) {
        if (pushService == null || intentService == null) {
            return false;
        }
        Intent intent = new Intent(context, intentService)
                .putExtra(GTIntentService.EXTRA_KIND, kind)
                .putExtra(GTIntentService.EXTRA_MESSAGE, message);
        context.startService(intent);
        return true;
    }
}
