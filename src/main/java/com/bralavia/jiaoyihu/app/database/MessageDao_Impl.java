/*
 * Implements MessageDao on a Room database that stores User, Message, Notification and Chat rows,
 * each Message, Notification and Chat carrying its payload as a JSON text column. Each insert or
 * update method runs one adapter statement in its own transaction, so a failure rolls back only
 * that write. The adapters built in the constructor supply the SQL text and bind entity fields to
 * its placeholders. The three query methods fetch one Message by uid and page, or one Chat or
 * Notification by mid and page, turn the first row back into an entity, and return null when no
 * row matches.
 */
package com.bralavia.jiaoyihu.app.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
    // The database every method runs against; each adapter is created with it in the constructor,
    // so their statements belong to the same database.
    private final RoomDatabase __db;
    // Insert adapters, one per entity; in each, the bind method's placeholder order must match the
    // column list in its INSERT text.
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;
    private final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;
    private final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;
    // Update adapters; each binds the entity's id twice, once as a SET value and once in the WHERE
    // clause, so four columns need five placeholders.
    private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;
    private final EntityDeletionOrUpdateAdapter<Notification> __updateAdapterOfNotification;
    private final EntityDeletionOrUpdateAdapter<Chat> __updateAdapterOfChat;

    public MessageDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a conflicting User row be deleted and replaced instead of
                // throwing, so if uid is a key, inserting the same uid twice leaves one row.
                return "INSERT OR REPLACE INTO `User` (`uid`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, User value) {
                statement.bindLong(1, value.getUid());
            }
        };
        this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes NULL in place of an id of 0 and keeps any other id, e.g. id
                // 0 binds NULL while id 12 binds 12; OR ABORT makes a constraint conflict throw
                // instead of overwriting.
                return "INSERT OR ABORT INTO `Message` (`id`,`pageNo`,`uid`,`json`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getPageNo());
                statement.bindLong(3, value.getUid());
                // A null json is bound as SQL NULL, so only non-null text ever reaches bindString.
                if (value.getJson() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getJson());
                }
            }
        };
        this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(database) {
            @Override
            public String createQuery() {
                // Unlike the Message insert, id is bound as given, so an id of 0 is written as 0
                // and a repeated id, if id is a key, aborts the insert.
                return "INSERT OR ABORT INTO `Notification` (`id`,`pageNo`,`json`,`mid`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Notification value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getPageNo());
                if (value.getJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getJson());
                }
                statement.bindLong(4, value.getMid());
            }
        };
        this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `Chat` (`id`,`pageNo`,`json`,`mid`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Chat value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getPageNo());
                if (value.getJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getJson());
                }
                statement.bindLong(4, value.getMid());
            }
        };
        this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(database) {
            @Override
            public String createQuery() {
                // Setting id to the value it is matched on leaves the key unchanged; an entity
                // whose id matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `Message` SET `id` = ?,`pageNo` = ?,`uid` = ?,`json` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Message value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getPageNo());
                statement.bindLong(3, value.getUid());
                if (value.getJson() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getJson());
                }
                // Both id placeholders take the same value, so this update can rewrite pageNo, uid
                // and json but never move a row to a new id.
                statement.bindLong(5, value.getId());
            }
        };
        // Same shape as the Message update: the SET values in column order, then id again for the
        // WHERE clause.
        this.__updateAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Notification` SET `id` = ?,`pageNo` = ?,`json` = ?,`mid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Notification value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getPageNo());
                if (value.getJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getJson());
                }
                statement.bindLong(4, value.getMid());
                statement.bindLong(5, value.getId());
            }
        };
        this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Chat` SET `id` = ?,`pageNo` = ?,`json` = ?,`mid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Chat value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getPageNo());
                if (value.getJson() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getJson());
                }
                statement.bindLong(4, value.getMid());
                statement.bindLong(5, value.getId());
            }
        };
    }

    @Override
    public void insertUser(User entity) {
        // Rejects calls made from inside a suspending transaction before any work starts, since
        // this write blocks the calling thread.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUser.insert(entity);
            // Reached only if the insert returned normally; if it throws, endTransaction in the
            // finally block rolls the write back and the exception propagates.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMessage(Message entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessage.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertNotification(Notification entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfNotification.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertChat(Chat entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfChat.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateMessage(Message entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The row count from handle is not passed on, so updateMessage returns normally
            // whether zero or one row matched.
            __updateAdapterOfMessage.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateNotification(Notification entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfNotification.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateChat(Chat entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfChat.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Message queryMessage(long uid, int pageNo) {
        // LIMIT 1 has no ORDER BY, so if several rows share uid and pageNo, one of them is
        // returned and the query does not fix which.
        final String _sql = "SELECT * from Message WHERE uid = (?) AND pageNo = (?) LIMIT 1";
        // Takes a pooled statement sized for two arguments; it has to be given back with release,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Arguments are 1-based: uid fills the first placeholder and pageNo, widened to long,
        // fills the second.
        _statement.bindLong(_argIndex, uid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, pageNo);
        __db.assertNotSuspendingTransaction();
        // The cursor is used directly rather than copied, so it stays open until the finally block
        // closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, throwing if the result lacks one, so the table's column
            // order does not affect the mapping.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final Message _result;
            // When no row matches, moveToFirst is false and the method returns null, so callers
            // must handle a missing page.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                // id and pageNo are read as int and uid as long, matching the Message
                // constructor's parameter types.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpPageNo;
                _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
                final long _tmpUid;
                _tmpUid = _cursor.getLong(_cursorIndexOfUid);
                final String _tmpJson;
                // A NULL json column is read back as a null string, so a Message stored without a
                // payload returns with null json.
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                _result = new Message(_tmpId,_tmpPageNo,_tmpUid,_tmpJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released on both the normal and the
            // exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Chat queryChat(int mid, int pageNo) {
        final String _sql = "SELECT * from Chat WHERE mid = (?) AND pageNo = (?) LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // mid arrives as an int but is read back as a long, so only mid values that fit in an int
        // can be looked up.
        _statement.bindLong(_argIndex, mid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, pageNo);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            final Chat _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpPageNo;
                _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final long _tmpMid;
                _tmpMid = _cursor.getLong(_cursorIndexOfMid);
                // Constructor order is id, pageNo, json, mid, the same order as the columns in the
                // Chat INSERT text.
                _result = new Chat(_tmpId,_tmpPageNo,_tmpJson,_tmpMid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Notification queryNotification(int mid, int pageNo) {
        // Same lookup as queryChat but against the Notification table; the same LIMIT 1 rule
        // applies when several rows share mid and pageNo.
        final String _sql = "SELECT * from Notification WHERE mid = (?) AND pageNo = (?) LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, mid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, pageNo);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPageNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNo");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            final Notification _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpPageNo;
                _tmpPageNo = _cursor.getInt(_cursorIndexOfPageNo);
                final String _tmpJson;
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final long _tmpMid;
                _tmpMid = _cursor.getLong(_cursorIndexOfMid);
                _result = new Notification(_tmpId,_tmpPageNo,_tmpJson,_tmpMid);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
