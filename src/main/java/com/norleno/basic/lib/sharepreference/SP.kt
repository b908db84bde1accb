package com.norleno.basic.lib.sharepreference

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.norleno.basic.lib.utils.global.attr.application

/**
 * 快捷SharedPreferences数据存储工具
 *
 * 该工具基于DefaultSharedPreferences存储KV数据。
 * 使用方法非常简单：
 * 存数据：SP.save("your_key", value) 其中value可以为Int,Float,Long,Boolean,String
 * 取数据：val value: Xxx = SP.read("your_key", defValue)
 * */
object SP {

    /**
     * 存Boolean
     * @param key key
     * @param value value
     * */
    fun save(key: String, value: Boolean) {
        // editor() only runs the block on a fresh Editor; each save must call apply or commit
        // itself, or the change is dropped.
        editor {
            putBoolean(key, value)
            // apply updates memory at once and writes to disk in the background, so read sees the
            // value immediately but a process kill may lose it.
            apply()
        }
    }

    /**
     * 存Float
     * @param key key
     * @param value value
     * */
    fun save(key: String, value: Float) {
        editor {
            putFloat(key, value)
            apply()
        }
    }

    /**
     * 存Int
     * @param key key
     * @param value value
     * */
    fun save(key: String, value: Int) {
        editor {
            // A key saved as Int must be read back with read(key, Int); reading it as another type
            // makes SharedPreferences throw ClassCastException.
            putInt(key, value)
            apply()
        }
    }

    /**
     * 存Long
     * @param key key
     * @param value value
     * */
    fun save(key: String, value: Long) {
        editor {
            putLong(key, value)
            apply()
        }
    }

    /**
     * 存String
     * @param key key
     * @param value value
     * */
    fun save(key: String, value: String) {
        editor {
            putString(key, value)
            apply()
        }
    }

    /**
     * 取Boolean
     * @param key key
     * @param defValue 默认值。当想要读取的key对应的值不存在时返回默认值
     * @return 读取到的值或默认值，不会等于null
     * */
    fun read(key: String, defValue: Boolean): Boolean = preferences().getBoolean(key, defValue)

    /**
     * 取Float
     * @param key key
     * @param defValue 默认值。当想要读取的key对应的值不存在时返回默认值
     * @return 读取到的值或默认值，不会等于null
     * */
    fun read(key: String, defValue: Float): Float = preferences().getFloat(key, defValue)

    /**
     * 取Int
     * @param key key
     * @param defValue 默认值。当想要读取的key对应的值不存在时返回默认值
     * @return 读取到的值或默认值，不会等于null
     * */
    fun read(key: String, defValue: Int): Int = preferences().getInt(key, defValue)

    /**
     * 取Long
     * @param key key
     * @param defValue 默认值。当想要读取的key对应的值不存在时返回默认值
     * @return 读取到的值或默认值，不会等于null
     * */
    fun read(key: String, defValue: Long): Long = preferences().getLong(key, defValue)

    /**
     * 取String
     * @param key key
     * @param defValue 默认值。当想要读取的key对应的值不存在时返回默认值
     * @return 读取到的值或默认值，不会等于null
     * */
    fun read(key: String, defValue: String): String = preferences().getString(key, defValue)!!

    /**
     * 同步存Int（使用commit立即写入）
     * @param key key
     * @param value value
     * */
    @SuppressLint("ApplySharedPref")
    fun saveSync(key: String, value: Int) {
        editor {
            putInt(key, value)
            // commit blocks the calling thread until the file is written; its Boolean result is
            // discarded, so a failed write goes unreported.
            commit()
        }
    }

    /**
     * 查询key对应的值是否存在
     * @param key key
     * @return 是否存在
     * */
    fun contains(key: String): Boolean = preferences().contains(key)

    /**
     * 删除key对应的值
     * @param key key
     * */
    fun clear(key: String) {
        editor {
            // Removing an absent key does nothing.
            remove(key)
            apply()
        }
    }

    /**
     * 删除全部key-value
     * */
    fun clearAll() {
        editor {
            // Clears every key in the default preferences file, including keys written by other
            // code using that file.
            clear()
            apply()
        }
    }

    /**
     * Default SharePreferences
     * */
    private fun preferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * 包装android官方提供的Editor操作
     * */
    private fun editor(action: SharedPreferences.Editor.() -> Unit): SharedPreferences.Editor =
        preferences().edit().apply(action)

}
