/* Stand-in for the Aliyun push SDK (a push service, not served by any registry): its delivery path.
 * A push (title, content and its extras) reaches the app as an intent made by deliver(). */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * The page that a system-channel notice opens: opened with a push, it calls onSysNoticeOpened.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(AliyunMessageIntentService.EXTRA_TITLE)) {
            onSysNoticeOpened(getIntent().getStringExtra(AliyunMessageIntentService.EXTRA_TITLE),
                    getIntent().getStringExtra(AliyunMessageIntentService.EXTRA_CONTENT),
                    AliyunMessageIntentService.extras(getIntent()));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String content, Map<String, String> params);
}
