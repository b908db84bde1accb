/*
 * Opens the app's SQLite database at schema version 1 and checks it against the tables that the
 * entities expect. A new file gets the tables from the CREATE statements. Every later open checks
 * the stored identity hash and turns foreign keys on again. It then compares each live table with
 * the expected TableInfo built by table() and index(). The CREATE statements and the expected
 * tables in onValidateSchema describe the same schema, so a change to one must be made in the
 * other. messageDao() gives out one MessageDao_Impl per database instance.
 */
package com.bralavia.jiaoyihu.app.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase (room-runtime 2.6.1): the tables User, Message, Notification
 * and Chat with their indices and cascading foreign keys, which are switched on when the database
 * opens.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // volatile lets the unlocked first check in messageDao() see a DAO that another thread has
    // fully built.
    private volatile MessageDao _messageDao;

    // Run in order by createAllTables. With foreign keys on, the references cascade in a chain.
    // For example, a Message with uid 7 needs a User with uid 7. Deleting User 7 deletes that
    // Message, which in turn deletes every Notification and Chat row whose mid equals the
    // Message's id. The last two statements store IDENTITY_HASH in room_master_table under id 42.
    private static final String[] CREATE = {
        "CREATE TABLE IF NOT EXISTS `User` (`uid` INTEGER NOT NULL, PRIMARY KEY(`uid`))",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_User_uid` ON `User` (`uid`)",
        "CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pageNo` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `json` TEXT NOT NULL, FOREIGN KEY(`uid`) REFERENCES `User`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_Message_id` ON `Message` (`id`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_Message_uid` ON `Message` (`uid`)",
        "CREATE TABLE IF NOT EXISTS `Notification` (`id` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `json` TEXT NOT NULL, `mid` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`mid`) REFERENCES `Message`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_Notification_mid` ON `Notification` (`mid`)",
        "CREATE TABLE IF NOT EXISTS `Chat` (`id` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `json` TEXT NOT NULL, `mid` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`mid`) REFERENCES `Message`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_Chat_mid` ON `Chat` (`mid`)",
        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
        "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + AppDatabase_Impl.IDENTITY_HASH + "')"
    };

    // RoomOpenHelper compares this with the hash stored in room_master_table on each open, to tell
    // whether the file holds this schema.
    private static final String IDENTITY_HASH = "4c1b2d6f0a8e3b5c7d9e1f2a3b4c5d6e";

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // 1 is the schema version. The delegate's callbacks run on create, open, migration and
        // validation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Runs only when the file is new. IF NOT EXISTS lets a statement meet an existing
                // table or index without failing.
                for (String sql : CREATE) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Destructive migration drops all four tables. The registered callbacks then learn
                // that the data is gone.
                db.execSQL("DROP TABLE IF EXISTS `User`");
                db.execSQL("DROP TABLE IF EXISTS `Message`");
                db.execSQL("DROP TABLE IF EXISTS `Notification`");
                db.execSQL("DROP TABLE IF EXISTS `Chat`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase is set before anything else so that later steps and callbacks have the
                // open connection.
                mDatabase = db;
                // SQLite leaves foreign keys off on each new connection, so without this line the
                // cascades and uid/mid references would not be enforced.
                db.execSQL("PRAGMA foreign_keys = ON");
                // The invalidation tracker is set up on the open connection before user callbacks
                // run, so their queries can be observed.
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Before a migration, removes any full-text sync triggers. None of these four
                // tables is a full-text table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // The ForeignKey arguments are on-delete then on-update, matching ON DELETE
                // CASCADE ON UPDATE NO ACTION in CREATE.
                final TableInfo.ForeignKey _toUser = new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION", Arrays.asList("uid"), Arrays.asList("uid"));
                final TableInfo.ForeignKey _toMessage = new TableInfo.ForeignKey("Message", "CASCADE", "NO ACTION", Arrays.asList("mid"), Arrays.asList("id"));
                // Each column row is {name, type, primary-key position}. For example, Message's id
                // is "1", the first key column, and "0" means not part of the key. Each index here
                // is unique, as in the CREATE statements.
                final TableInfo[] _expected = {
                    table("User", new String[][]{{"uid", "INTEGER", "1"}}, null, index("User", "uid")),
                    table("Message", new String[][]{{"id", "INTEGER", "1"}, {"pageNo", "INTEGER", "0"}, {"uid", "INTEGER", "0"}, {"json", "TEXT", "0"}},
                        _toUser, index("Message", "id"), index("Message", "uid")),
                    table("Notification", new String[][]{{"id", "INTEGER", "1"}, {"pageNo", "INTEGER", "0"}, {"json", "TEXT", "0"}, {"mid", "INTEGER", "0"}},
                        _toMessage, index("Notification", "mid")),
                    table("Chat", new String[][]{{"id", "INTEGER", "1"}, {"pageNo", "INTEGER", "0"}, {"json", "TEXT", "0"}, {"mid", "INTEGER", "0"}},
                        _toMessage, index("Chat", "mid"))
                };
                // Only the first table that differs is reported; the tables after it are not
                // checked.
                for (TableInfo _info : _expected) {
                    final TableInfo _existing = TableInfo.read(db, _info.name);
                    // TableInfo.equals compares columns, foreign keys and indices, so an extra
                    // index or a nullable column also fails.
                    if (!_info.equals(_existing)) {
                        // A false result stops the open, with the expected and found definitions
                        // as the message.
                        return new RoomOpenHelper.ValidationResult(false, _info.name + "(com.bralavia.jiaoyihu.app.database." + _info.name + ").\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, "a3e5c7b9d1f2e4a6c8b0d2f4a6c8e0b2");
        // The helper uses the configured database name and routes its lifecycle through
        // _openCallback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Columns are {name, type, primary key position}; every column is NOT NULL.
     */
    private static TableInfo table(String name, String[][] columns, TableInfo.ForeignKey foreignKey, TableInfo.Index... indices) {
        // Keyed by column name, so the order of the rows in columns does not matter when TableInfo
        // objects are compared.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(columns.length);
        for (String[] c : columns) {
            // The third element is parsed as the primary-key position, and no default value is
            // expected.
            _columns.put(c[0], new TableInfo.Column(c[0], c[1], true, Integer.parseInt(c[2]), null, TableInfo.CREATED_FROM_ENTITY));
        }
        final HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<TableInfo.ForeignKey>();
        // User passes null here and gets an empty foreign-key set.
        if (foreignKey != null) {
            _foreignKeys.add(foreignKey);
        }
        return new TableInfo(name, _columns, _foreignKeys, new HashSet<TableInfo.Index>(Arrays.asList(indices)));
    }

    private static TableInfo.Index index(String table, String column) {
        // Rebuilds the name Room gives the index. For example, index("Chat", "mid") gives
        // "index_Chat_mid", unique and ascending, the same as in CREATE.
        return new TableInfo.Index("index_" + table + "_" + column, true, Arrays.asList(column), Arrays.asList("ASC"));
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables and no views, so only the four named tables are tracked for
        // changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "User", "Message", "Notification", "Chat");
    }

    @Override
    public void clearAllTables() {
        // Clearing the tables runs blocking SQL, so it is refused on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Defers the foreign-key checks to commit, so deleting User before the tables that
            // reference it does not fail partway. By commit all four tables are empty.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `User`");
            _db.execSQL("DELETE FROM `Message`");
            _db.execSQL("DELETE FROM `Notification`");
            _db.execSQL("DELETE FROM `Chat`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the write-ahead log. VACUUM then compacts the file, but only outside a
            // transaction, because SQLite rejects VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // MessageDao needs no type converters.
        _typeConvertersMap.put(MessageDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Schema version 1 has no auto-migrations, so both the spec set and the migration list are
        // empty.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public MessageDao messageDao() {
        // Double-checked locking: the lock is taken only while the DAO is still null, and the DAO
        // is created at most once.
        if (_messageDao != null) {
            return _messageDao;
        } else {
            synchronized (this) {
                if (_messageDao == null) {
                    _messageDao = new MessageDao_Impl(this);
                }
                return _messageDao;
            }
        }
    }
}
