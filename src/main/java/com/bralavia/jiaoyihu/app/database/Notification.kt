/*
 * Stores a page's notification JSON under one parent Message.
 */
package com.bralavia.jiaoyihu.app.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting that Message deletes this row; the unique mid index allows at most one Notification per
 * Message.
 */
@Entity(foreignKeys = [
    (ForeignKey(entity = Message::class,
        parentColumns = ["id"],
        childColumns = ["mid"],
        onDelete = ForeignKey.CASCADE))],
    indices = [Index(value = ["mid"], unique = true)]
)
data class Notification(@PrimaryKey val id: Int,
                   @ColumnInfo val pageNo: Int,
                   @ColumnInfo val json: String,
                   @ColumnInfo val mid: Long)
