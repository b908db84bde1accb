/* Stand-in for bytedance's HumeSDK (not served by any registry): reads an ad sub-channel written into
 * the package; packages built here carry none. */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    /** The package's sub-channel: "" when it carries none. */
    public static String getChannel(Context context) {
        return "";
    }
}
