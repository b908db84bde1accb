/* Stand-in for the Aliyun push SDK (a push service, not served by any registry): its delivery path.
 * A push (title, content and its extras) reaches the app as an intent made by deliver(). */
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Started with a push, it calls onNotification (or onMessage for a message push) and stops.
 */
public abstract class AliyunMessageIntentService extends Service {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";
    public static final String EXTRA_IS_MESSAGE = "is_message";

    /** The channel's side: starts service with a push. */
    public static void deliver(Context context, Class<? extends AliyunMessageIntentService> service,
                               String title, String content, Map<String, String> extras) {
        context.startService(intent(context, service, title, content, extras));
    }

    public static Intent intent(Context context, Class<?> target, String title, String content, Map<String, String> extras) {
        return new Intent(context, target)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_EXTRAS, new HashMap<>(extras));
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> extras(Intent intent) {
        Object extras = intent.getSerializableExtra(EXTRA_EXTRAS);
        return extras == null ? new HashMap<String, String>() : (Map<String, String>) extras;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This stub only ever calls onMessage and onNotification, and only for an intent it built
        // itself. The opened, clicked, removed and in-app callbacks never fire here, unlike the
        // Aliyun SDK, which calls them on those notification events.
        if (intent != null && intent.hasExtra(EXTRA_TITLE)) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            if (intent.getBooleanExtra(EXTRA_IS_MESSAGE, false)) {
                onMessage(this, new CPushMessage(title, content));
            } else {
                onNotification(this, title, content, extras(intent));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String content, Map<String, String> params);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);
}
