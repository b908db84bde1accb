/*
 * Room database at schema version 1 over the four entity tables, reached only through messageDao.
 */
package com.bralavia.jiaoyihu.app.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [User::class, Message::class, Notification::class, Chat::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
}
