// Stand-in for the Getui push SDK (com.igexin.sdk.GTIntentService): the app's receiver of pushes.
// PushManager starts it with a message; onStartCommand hands the message to the callback it names.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    static final String EXTRA_KIND = "com.igexin.sdk.kind";
    static final String EXTRA_MESSAGE = "com.igexin.sdk.message";
    static final String KIND_PAYLOAD = "payload";
    static final String KIND_CLIENT_ID = "clientId";
    static final String KIND_COMMAND = "command";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only payload, client id and command results reach a callback in this stub; the Getui SDK
        // also calls onReceiveServicePid, onReceiveOnlineState and the two notification callbacks.
        if (intent != null) {
            String kind = intent.getStringExtra(EXTRA_KIND);
            if (KIND_PAYLOAD.equals(kind)) {
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
            } else if (KIND_CLIENT_ID.equals(kind)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_MESSAGE));
            } else if (KIND_COMMAND.equals(kind)) {
                onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
