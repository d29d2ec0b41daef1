/*
 * Maps GroupDynamic entries to rows of GROUP_DYNAMIC, keyed by the text id. bindValues writes an
 * entry's six text fields into a statement, readEntity fills an entry from a cursor, and the key
 * methods tell greenDAO's base class which field identifies a row. The Properties ordinals, the
 * createTable column order, the bind indices minus one and the cursor offsets must all agree.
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

/** DAO for table "GROUP_DYNAMIC", as greenDAO's generator writes it. */
public class GroupDynamicDao extends AbstractDao<GroupDynamic, String> {

    public static final String TABLENAME = "GROUP_DYNAMIC";

    /** The entity's columns, for queries. */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, whether it is the key, and column
         * name; queries build their conditions from these.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Onclick = new Property(4, String.class, "onclick", false, "ONCLICK");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    }

    public GroupDynamicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The ifNotExists flag adds IF NOT EXISTS; OpenHelper passes false, since its onCreate
        // runs only for a new file.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"GROUP_DYNAMIC\" (\"ID\" TEXT PRIMARY KEY NOT NULL, \"TYPE\" TEXT, \"NAME\" TEXT, \"ICON\" TEXT, \"ONCLICK\" TEXT, \"URL\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_DYNAMIC\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupDynamic entity) {
        // Compiled statements are reused, so bindings are cleared first; a null field then stays
        // unbound and is stored as NULL instead of the previous entry's value.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindString(1, entity.id);
        }
        if (entity.type != null) {
            stmt.bindString(2, entity.type);
        }
        if (entity.name != null) {
            stmt.bindString(3, entity.name);
        }
        if (entity.icon != null) {
            stmt.bindString(4, entity.icon);
        }
        if (entity.onclick != null) {
            stmt.bindString(5, entity.onclick);
        }
        if (entity.url != null) {
            // url goes to index 6 because bind indices start at 1 while the Properties ordinal of
            // url is 5.
            stmt.bindString(6, entity.url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupDynamic entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public GroupDynamic readEntity(Cursor cursor, int offset) {
        GroupDynamic entity = new GroupDynamic();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupDynamic entity, int offset) {
        // Reads column offset plus ordinal; with offset 0, ID is column 0 and URL column 5, and
        // NULL columns become null fields.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.type = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.icon = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.onclick = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.url = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }

    @Override
    protected final String updateKeyAfterInsert(GroupDynamic entity, long rowId) {
        // The key is the text id, not the row id, so the row id from the insert is not used.
        return entity.id;
    }

    @Override
    public String getKey(GroupDynamic entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(GroupDynamic entity) {
        // An entry with no id has no key; inserting it leaves ID unbound and the NOT NULL
        // constraint rejects the row.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
