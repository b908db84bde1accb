/*
 * Holds only a user id, the parent key that Message rows require.
 */
package com.bralavia.jiaoyihu.app.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(indices = [Index(value = ["uid"], unique = true)])
data class User(@PrimaryKey val uid: Long)
