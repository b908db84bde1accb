/* Stand-in for the UMeng SDK (share, sign-in and statistics service, not served by any registry): it
 * answers as a device without the platform's app. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onKillProcess(Context context) {
    }
}
