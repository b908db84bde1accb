/*
 * Typed save and read overloads over the application's default SharedPreferences, keyed by string.
 * Every method opens the same default preferences, so a value saved under a key is read back by
 * the read overload of the same type. save, clear and clearAll write with apply, while saveSync
 * writes with commit and blocks the caller until the write reaches disk.
 */
package com.bralavia.jiaoyihu.app.utils

import android.annotation.SuppressLint
import android.preference.PreferenceManager

/**
 * SharedPreferences 扩展
 */

object SP {

    fun save(key: String, value: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putBoolean(key, value)
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure.
        editor.apply()
    }

    fun save(key: String, value: Float) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    fun save(key: String, value: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun save(key: String, value: Long) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun save(key: String, value: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putString(key, value)
        editor.apply()
    }


    fun read(key: String, defValue: Boolean): Boolean =
        PreferenceManager.getDefaultSharedPreferences(application).getBoolean(key, defValue)


    fun read(key: String, defValue: Float): Float =
        PreferenceManager.getDefaultSharedPreferences(application).getFloat(key, defValue)

    fun read(key: String, defValue: Int): Int =
        PreferenceManager.getDefaultSharedPreferences(application).getInt(key, defValue)


    fun read(key: String, defValue: Long): Long =
        PreferenceManager.getDefaultSharedPreferences(application).getLong(key, defValue)


    /**
     * Reading a key that was stored as a different type makes SharedPreferences throw
     * ClassCastException; this applies to every read overload.
     */
    fun read(key: String, defValue: String): String {
        val result = PreferenceManager.getDefaultSharedPreferences(application).getString(key, defValue)
        // A null result becomes an empty string, so callers always get a non-null value.
        return result ?: ""
    }

    /**
     * commit returns whether the write succeeded, but that result is ignored here.
     */
    @SuppressLint("ApplySharedPref")
    fun saveSync(key: String, value: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putInt(key, value)
        editor.commit()
    }

    @SuppressLint("ApplySharedPref")
    fun saveSync(key: String, value: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun saveSync(key: String, value: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.putBoolean(key, value)
        editor.commit()
    }


    /**
     * Reports whether the key exists, whatever the type of its stored value.
     */
    fun contains(key: String): Boolean =
        PreferenceManager.getDefaultSharedPreferences(application).contains(key)


    fun clear(key: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * Removes every key in the default preferences, including keys written by other code that
     * shares them.
     */
    fun clearAll() {
        val editor = PreferenceManager.getDefaultSharedPreferences(application).edit()
        editor.clear()
        editor.apply()
    }
}
