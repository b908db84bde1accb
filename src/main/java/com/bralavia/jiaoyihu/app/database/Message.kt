/*
 * Holds a user's page of JSON and is the parent row for Chat and Notification.
 */
package com.bralavia.jiaoyihu.app.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An insert fails unless uid already exists in User; the unique uid index allows one Message per
 * user.
 */
@Entity(foreignKeys = [
    (ForeignKey(entity = User::class,
        parentColumns = ["uid"],
        childColumns = ["uid"],
        onDelete = ForeignKey.CASCADE))],
    indices = [Index(value = ["id"], unique = true), Index(value = ["uid"], unique = true)]
)
data class Message(@PrimaryKey(autoGenerate = true) val id: Int = 0,
                   @ColumnInfo val pageNo: Int,
                   @ColumnInfo val uid: Long,
                   @ColumnInfo val json: String)
