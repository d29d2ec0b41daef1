/*
 * Maps Friend objects to rows of FRIEND, keyed by the text toFcid. bindValues writes a Friend's
 * six fields into a statement, readEntity fills one from a cursor, and the key methods tell
 * greenDAO's base class which field identifies a row. A new column needs the same place in the
 * Properties ordinals, the createTable order, the bind indices and the cursor offsets.
 */
package com.syvonix.finochat.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "FRIEND", as greenDAO's generator writes it. */
public class FriendDao extends AbstractDao<Friend, String> {

    public static final String TABLENAME = "FRIEND";

    /** The entity's columns, for queries. */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, whether it is the key, and column
         * name; queries build their conditions from these.
         */
        public final static Property ToFcid = new Property(0, String.class, "toFcid", true, "TO_FCID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
        public final static Property Pinyin = new Property(3, String.class, "pinyin", false, "PINYIN");
        public final static Property IsBot = new Property(4, Boolean.class, "isBot", false, "IS_BOT");
        public final static Property RoomId = new Property(5, String.class, "roomId", false, "ROOM_ID");
    }

    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FRIEND\" (\"TO_FCID\" TEXT PRIMARY KEY NOT NULL, \"NAME\" TEXT, \"REMARK\" TEXT, \"PINYIN\" TEXT, \"IS_BOT\" INTEGER, \"ROOM_ID\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Friend entity) {
        // Compiled statements are reused, so bindings are cleared first; a null field then stays
        // unbound and is stored as NULL instead of the previous Friend's value.
        stmt.clearBindings();
        if (entity.toFcid != null) {
            stmt.bindString(1, entity.toFcid);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        if (entity.remark != null) {
            stmt.bindString(3, entity.remark);
        }
        if (entity.pinyin != null) {
            stmt.bindString(4, entity.pinyin);
        }
        if (entity.isBot != null) {
            // isBot goes to the INTEGER column as 1 for true and 0 for false; a null isBot leaves
            // the column NULL, keeping unknown apart from false.
            stmt.bindLong(5, entity.isBot ? 1L : 0L);
        }
        if (entity.roomId != null) {
            stmt.bindString(6, entity.roomId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        Friend entity = new Friend();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Reads column offset plus ordinal; with offset 0, TO_FCID is column 0 and ROOM_ID column
        // 5.
        entity.toFcid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.remark = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.pinyin = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        // Any non-zero stored value reads back as true, so 1 gives true, 0 gives false and NULL
        // stays null.
        entity.isBot = cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0;
        entity.roomId = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }

    @Override
    protected final String updateKeyAfterInsert(Friend entity, long rowId) {
        // The key is toFcid, not the row id, so the row id from the insert is not used.
        return entity.toFcid;
    }

    @Override
    public String getKey(Friend entity) {
        return entity != null ? entity.toFcid : null;
    }

    @Override
    public boolean hasKey(Friend entity) {
        // A Friend with no toFcid has no key; inserting it leaves TO_FCID unbound and the NOT NULL
        // constraint rejects the row.
        return entity.toFcid != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
