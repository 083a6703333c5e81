// Stand-in for io.intercom.android.sdk.push.IntercomPushClient of the Intercom Android SDK (not
// served). As in the SDK, a push is Intercom's when its data says receiver=intercom_sdk; such a
// push is shown as a notification with its title and body.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import java.util.Map;

import io.intercom.android.sdk.Intercom;

public class IntercomPushClient {
    private static final String CHANNEL = "intercom_chat_replies_channel";

    public void sendTokenToIntercom(Application application, String token) {
        Intercom.client(); // as in the SDK, refused before initialize; Intercom's servers are not reached
    }

    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
        if (!isIntercomPush(message)) {
            return;
        }
        NotificationManager nm = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat replies", NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(application, CHANNEL);
        } else {
            b = new Notification.Builder(application);
        }
        b.setSmallIcon(application.getApplicationInfo().icon)
                .setContentTitle(message.get("title") != null ? message.get("title") : message.get("author_name"))
                .setContentText(message.get("body"))
                .setAutoCancel(true);
        String id = message.get("conversation_id");
        nm.notify(id != null ? id.hashCode() : 0, b.build());
    }
}
