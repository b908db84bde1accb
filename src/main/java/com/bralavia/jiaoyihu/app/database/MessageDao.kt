/*
 * Serves every table: lookups by owner and page, updates matched by primary key, and inserts.
 */
package com.bralavia.jiaoyihu.app.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface MessageDao {

    /**
     * Lookups return null when no row matches.
     */
    @Query("SELECT * from Message WHERE uid = (:uid) AND pageNo = (:pageNo) LIMIT 1")
    fun queryMessage(uid: Long, pageNo: Int): Message?

    @Query("SELECT * from Notification WHERE mid = (:mid) AND pageNo = (:pageNo) LIMIT 1")
    fun queryNotification(mid: Int, pageNo: Int): Notification?

    @Query("SELECT * from Chat WHERE mid = (:mid) AND pageNo = (:pageNo) LIMIT 1")
    fun queryChat(mid: Int, pageNo: Int): Chat?

    @Update
    fun updateMessage(message: Message)
    @Update
    fun updateNotification(notification: Notification)
    @Update
    fun updateChat(chat: Chat)

    /**
     * A duplicate uid replaces the existing row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)

    /**
     * These inserts abort on a key conflict or a missing parent row and throw.
     */
    @Insert
    fun insertMessage(message: Message)
    @Insert
    fun insertNotification(notification: Notification)
    @Insert
    fun insertChat(chat: Chat)
}
