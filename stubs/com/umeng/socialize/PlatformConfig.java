/* Stand-in for the UMeng SDK (share, sign-in and statistics service, not served by any registry): it
 * answers as a device without the platform's app. */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
