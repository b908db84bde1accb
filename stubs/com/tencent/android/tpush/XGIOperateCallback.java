/* Stand-in for the Tencent XG push SDK (a push service, not served by any registry): registration
 * answers with a device token made once for this install, and the bound account is kept. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
