/* Stand-in for the Tencent XG push SDK (a push service, not served by any registry): registration
 * answers with a device token made once for this install, and the bound account is kept. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    private static final String STORE = "xg_push";
    private static final String TOKEN = "token";
    private static final String ACCOUNT = "account";

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Answers onSuccess with this install's device token, made at the first registration. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences store = store(context);
        String token = store.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(TOKEN, token).commit();
        }
        callback.onSuccess(token, 0);
    }

    /** Binds the device to account alone, in place of any account bound before. */
    public static void clearAndAppendAccount(Context context, String account) {
        store(context).edit().putString(ACCOUNT, account).commit();
    }
}
