/*
 * Sets up the local store for the friend, organisation-entry and external-contact tables.
 * OpenHelper opens the file and calls createAllTables only when SQLite creates it; a DaoMaster
 * wraps the open database, and newSession builds a DaoSession whose three DAOs share that
 * database. A caller opens the helper, builds a DaoMaster on its database, then takes sessions.
 */
package com.syvonix.finochat.model.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Creates the contacts tables and opens sessions on them, as greenDAO's generator writes it. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * OpenHelper gives this number to SQLite; a file already at a lower version goes to the
     * helper's upgrade path, not to onCreate.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        FriendDao.createTable(db, ifNotExists);
        GroupDynamicDao.createTable(db, ifNotExists);
        ExternalUserDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FriendDao.class);
        registerDaoClass(GroupDynamicDao.class);
        registerDaoClass(ExternalUserDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.None);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type);
    }

    /** Opens the database file, making the tables the first time. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
