/*
 * Resolves a device id (sid) for the current build environment from three stores: a
 * Settings.System entry, the SP preferences wrapper and the SdCardStore file. saveSid writes the
 * value to each store it may use, under per-environment keys. sid1, sid2 and sid3 each read one
 * store and cache a non-empty result in a field. sid() combines them in priority order (system
 * setting, then preferences, then the external storage file) and returns an empty string when none
 * holds a value.
 */
package com.bralavia.jiaoyihu.app.repo.store;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bralavia.jiaoyihu.app.constant.EnvironmentKt;
import com.bralavia.jiaoyihu.app.utils.GlobalKt;
import com.bralavia.jiaoyihu.app.utils.SP;

/**
 * 存储SID的地方
 * 存储分3级
 * 第一级：用系统setting存储
 * 第二级：SharedPreferences
 * 第三级：SDCard上的隐藏文件
 */

public class SidStore {

    /**
     * Created lazily on the first getInstance call; the constructor calls
     * GlobalKt.getApplication() at that moment.
     */
    private static SidStore storeUnique;
    /**
     * Per-tier caches where an empty string means nothing has been found yet, so that store is
     * queried again on the next call.
     */
    private String sid1 = "";
    private String sid2 = "";
    private String sid3 = "";
    private Application context;

    private SidStore() {
        context = GlobalKt.getApplication();
    }

    public static SidStore getInstance() {
        if (storeUnique == null)
            storeUnique = new SidStore();
        return storeUnique;
    }

    /**
     * 存入sid：系统setting（仅 API 23 以下）、SP，
     * 有存储权限时再写入SDCard
     */
    public void saveSid(String sid) {
        // Each environment has its own keys, so ids from different environments never overwrite
        // each other. For example, TEST uses JYH_DEBUG_DEVICE_CODE and jyhdebugUniqueId. An
        // environment without a case here saves nothing.
        switch (EnvironmentKt.getEnv()) {
            case DEV:
                // The system setting is written only below API 23. sid1 still reads it on every
                // version, so on newer devices it finds only whatever is already there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Settings.System.putString(context.getContentResolver(), "JYH_DEV_DEVICE_CODE", sid);
                }
                SP.INSTANCE.save("jyhdevUniqueId", sid);
                // The SD card copy is written only when WRITE_EXTERNAL_STORAGE is granted at save
                // time; otherwise the id is kept only in the other tiers.
                if (checkPermission(context))
                    SdCardStore.getInstance().setSDCrate("jyhdevUniqueId", sid);
                break;
            case TEST:

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Settings.System.putString(context.getContentResolver(), "JYH_DEBUG_DEVICE_CODE", sid);
                }
                SP.INSTANCE.save("jyhdebugUniqueId", sid);

                if (checkPermission(context))
                    SdCardStore.getInstance().setSDCrate("jyhdebugUniqueId", sid);
                break;
            case PRE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Settings.System.putString(context.getContentResolver(), "JYH_PRE_DEVICE_CODE", sid);
                }
                SP.INSTANCE.save("jyhpreUniqueId", sid);

                if (checkPermission(context))
                    SdCardStore.getInstance().setSDCrate("jyhpreUniqueId", sid);
                break;

            case LINE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Settings.System.putString(context.getContentResolver(), "JYH_RELEASE_DEVICE_CODE", sid);
                }
                SP.INSTANCE.save("jyhreleaseUniqueId", sid);
                if (checkPermission(context))
                    SdCardStore.getInstance().setSDCrate("jyhreleaseUniqueId", sid);
                break;
        }
    }

    public String sid1() {
        // TextUtils.isEmpty treats null as empty, so a missing setting (null) is looked up again
        // on each call instead of being cached.
        if (TextUtils.isEmpty(sid1))
            switch (EnvironmentKt.getEnv()) {
                case DEV:
                    sid1 = Settings.System.getString(context.getContentResolver(), "JYH_DEV_DEVICE_CODE");
                    break;
                case TEST:
                    sid1 = Settings.System.getString(context.getContentResolver(), "JYH_DEBUG_DEVICE_CODE");
                    break;
                case PRE:
                    sid1 = Settings.System.getString(context.getContentResolver(), "JYH_PRE_DEVICE_CODE");

                    break;

                case LINE:
                    sid1 = Settings.System.getString(context.getContentResolver(), "JYH_RELEASE_DEVICE_CODE");

                    break;
            }
        return sid1;
    }

    public String sid2() {
        if (TextUtils.isEmpty(sid2))
            switch (EnvironmentKt.getEnv()) {
                case DEV:
                    sid2 = SP.INSTANCE.read("jyhdevUniqueId", "");

                    break;

                case TEST:

                    sid2 = SP.INSTANCE.read("jyhdebugUniqueId", "");

                    break;
                case PRE:
                    sid2 = SP.INSTANCE.read("jyhpreUniqueId", "");

                    break;
                case LINE:
                    sid2 = SP.INSTANCE.read("jyhreleaseUniqueId", "");
                    break;
            }
        return sid2;
    }

    public String sid3() {
        // Each uncached call reloads the whole properties file from external storage.
        if (TextUtils.isEmpty(sid3))
            switch (EnvironmentKt.getEnv()) {
                case DEV:
                    sid3 = SdCardStore.getInstance().getSDCrate("jyhdevUniqueId");

                    break;

                case TEST:
                    sid3 = SdCardStore.getInstance().getSDCrate("jyhdebugUniqueId");
                    break;
                case PRE:
                    sid3 = SdCardStore.getInstance().getSDCrate("jyhpreUniqueId");

                    break;

                case LINE:
                    sid3 = SdCardStore.getInstance().getSDCrate("jyhreleaseUniqueId");
                    break;
            }

        return sid3;
    }

    private boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All three readers run before the fallback checks, so every tier is queried, and cached if
     * non-empty, even when the first already has a value. Example: setting empty, preferences
     * "abc", file "xyz" gives "abc".
     */
    public String sid() {
        String sid = sid1();
        String sidFromSp = sid2();
        String sidFromSdCard = sid3();
        if (TextUtils.isEmpty(sid))
            sid = sidFromSp;
        if (TextUtils.isEmpty(sid))
            sid = sidFromSdCard;

        // A null from Settings or from the properties file becomes an empty string, so callers
        // never receive null.
        if (TextUtils.isEmpty(sid))
            return "";
        else return sid;
    }
}
