/* Stand-in for the Aliyun push SDK (a push service, not served by any registry): its delivery path.
 * A push (title, content and its extras) reaches the app as an intent made by deliver(). */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
