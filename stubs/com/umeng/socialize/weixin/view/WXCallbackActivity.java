/* Stand-in for the UMeng SDK (share, sign-in and statistics service, not served by any registry): it
 * answers as a device without the platform's app. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** WeChat's callback page: with no WeChat on the device there is nothing to hand back, so it closes. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
