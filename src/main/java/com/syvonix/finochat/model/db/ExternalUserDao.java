/*
 * Maps ExternalUser objects to rows of EXTERNAL_USER, keyed by the text fcid. Writes go through
 * bindValues and reads through readEntity, and the key methods tell greenDAO's base class which
 * field is the key. The Properties ordinals, the CREATE TABLE column order, the bind indices minus
 * one and the cursor offsets must stay in step.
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

/** DAO for table "EXTERNAL_USER", as greenDAO's generator writes it. */
public class ExternalUserDao extends AbstractDao<ExternalUser, String> {

    public static final String TABLENAME = "EXTERNAL_USER";

    /** The entity's columns, for queries. */
    public static class Properties {
        public final static Property Fcid = new Property(0, String.class, "fcid", true, "FCID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public ExternalUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"EXTERNAL_USER\" (\"FCID\" TEXT PRIMARY KEY NOT NULL, \"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTERNAL_USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExternalUser entity) {
        // Compiled statements are reused, so bindings are cleared first; a null field then stays
        // unbound and is stored as NULL instead of the previous entity's value.
        stmt.clearBindings();
        if (entity.fcid != null) {
            // Bind indices start at 1: fcid goes to column 1, name to 2.
            stmt.bindString(1, entity.fcid);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExternalUser entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public ExternalUser readEntity(Cursor cursor, int offset) {
        ExternalUser entity = new ExternalUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExternalUser entity, int offset) {
        // Columns are read at offset plus ordinal; at offset 0, FCID is column 0 and NAME column
        // 1, and NULL columns become null fields.
        entity.fcid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final String updateKeyAfterInsert(ExternalUser entity, long rowId) {
        // The key is the text fcid rather than the row id, so the row id SQLite returns is
        // ignored.
        return entity.fcid;
    }

    @Override
    public String getKey(ExternalUser entity) {
        return entity != null ? entity.fcid : null;
    }

    @Override
    public boolean hasKey(ExternalUser entity) {
        // An entity without fcid has no key; inserting it leaves FCID unbound, which its NOT NULL
        // constraint rejects.
        return entity.fcid != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
