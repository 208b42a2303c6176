/*
 * Builds a list of ColumnInfo from the @Column fields of an Entry subclass, ordered from the
 * topmost superclass down, and derives the projection array from it. createTables turns the list
 * into CREATE TABLE and CREATE INDEX statements. dropTables and deleteAll act on the whole table.
 * cursorToObject writes a row back into the fields through reflection, matching cursor columns by
 * name. A column's type code picks both its SQLite type and the Cursor getter used for it.
 */
package com.lge.gallery.cloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The table of an Entry class, read by reflection from its @Table and the @Column fields of the
 * class and its superclasses: creates and drops the table and turns its rows into entries.
 */
public final class EntrySchema {
    private static final String TAG = "EntrySchema";

    /**
     * Type codes double as indexes into SQLITE_TYPES, so these values and that array's order must
     * stay in step.
     */
    private static final int TYPE_STRING = 0;
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_SHORT = 2;
    private static final int TYPE_INT = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_FLOAT = 5;
    private static final int TYPE_DOUBLE = 6;
    private static final int TYPE_BLOB = 7;

    /**
     * Booleans, shorts, ints and longs all map to INTEGER, and floats and doubles to REAL; for
     * example TYPE_FLOAT (5) picks the sixth entry, REAL.
     */
    private static final String[] SQLITE_TYPES = {
            "TEXT", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "REAL", "REAL", "BLOB"
    };

    private final String mTableName;
    private final ColumnInfo[] mColumnInfo;
    private final String[] mProjection;

    private static final class ColumnInfo {
        public final String name;
        public final int type;
        public final boolean indexed;
        public final Field field;

        public ColumnInfo(String name, int type, boolean indexed, Field field) {
            this.name = name;
            this.type = type;
            this.indexed = indexed;
            this.field = field;
        }
    }

    public EntrySchema(Class<? extends Entry> clazz) {
        Entry.Table table = clazz.getAnnotation(Entry.Table.class);
        mTableName = (table == null) ? null : table.value();
        mColumnInfo = parseColumnInfo(clazz);
        mProjection = new String[mColumnInfo.length];
        // Projection entry i is the name of column i, so the projection and mColumnInfo share one
        // order.
        for (int i = 0; i < mColumnInfo.length; i++) {
            mProjection[i] = mColumnInfo[i].name;
        }
    }

    public String getTableName() {
        return mTableName;
    }

    /** The column names, in the order cursorToObject reads them. */
    public String[] getProjection() {
        // Returns the array the schema holds, not a copy.
        return mProjection;
    }

    /**
     * Fills the entry from the cursor's current row (the columns the cursor has) and returns it.
     */
    public <T extends Entry> T cursorToObject(Cursor cursor, T object) {
        try {
            for (ColumnInfo column : mColumnInfo) {
                // Matching by name lets the cursor come from any projection; a column the cursor
                // lacks leaves that field as it was.
                int index = cursor.getColumnIndex(column.name);
                if (index < 0) {
                    continue;
                }
                Field field = column.field;
                switch (column.type) {
                    case TYPE_STRING:
                        // Only the string and blob cases test for SQL NULL and store a Java null.
                        field.set(object, cursor.isNull(index) ? null : cursor.getString(index));
                        break;
                    case TYPE_BOOLEAN:
                        // Only the value 1 reads back as true; 0 or any other number gives false.
                        field.setBoolean(object, cursor.getShort(index) == 1);
                        break;
                    case TYPE_SHORT:
                        field.setShort(object, cursor.getShort(index));
                        break;
                    case TYPE_INT:
                        field.setInt(object, cursor.getInt(index));
                        break;
                    case TYPE_LONG:
                        field.setLong(object, cursor.getLong(index));
                        break;
                    case TYPE_FLOAT:
                        field.setFloat(object, cursor.getFloat(index));
                        break;
                    case TYPE_DOUBLE:
                        field.setDouble(object, cursor.getDouble(index));
                        break;
                    case TYPE_BLOB:
                        field.set(object, cursor.isNull(index) ? null : cursor.getBlob(index));
                        break;
                    default:
                        break;
                }
            }
            return object;
        } catch (IllegalAccessException e) {
            // parseColumnInfo already made every field accessible, so this wraps the checked
            // exception as an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /** Creates the table (with the _id column as its row id) and the indexes it asks for. */
    public void createTables(SQLiteDatabase db) {
        String tableName = mTableName;
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        // _id is written here as the row id, so the loop below skips the column named
        // Entry.Columns.ID to avoid declaring it twice.
        sql.append(tableName).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnInfo column : mColumnInfo) {
            if (!Entry.Columns.ID.equals(column.name)) {
                // Each column appends as ",name TYPE"; for example a long field mapped to size
                // gives ",size INTEGER".
                sql.append(',').append(column.name).append(' ')
                        .append(SQLITE_TYPES[column.type]);
            }
        }
        sql.append(");");
        logExecSql(db, sql.toString());

        for (ColumnInfo column : mColumnInfo) {
            if (column.indexed) {
                // Index names follow table_index_column; for a table photos and a column album_id
                // that is photos_index_album_id.
                logExecSql(db, "CREATE INDEX " + tableName + "_index_" + column.name + " ON "
                        + tableName + " (" + column.name + ");");
            }
        }
    }

    public void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets this run even when the table was never created.
        logExecSql(db, "DROP TABLE IF EXISTS " + mTableName + ";");
    }

    public void deleteAll(SQLiteDatabase db) {
        db.delete(mTableName, null, null);
    }

    private static void logExecSql(SQLiteDatabase db, String sql) {
        Log.d(TAG, sql);
        db.execSQL(sql);
    }

    private static ColumnInfo[] parseColumnInfo(Class<?> clazz) {
        // The superclasses first, so that _id comes first.
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        // Stops before Object, and inserting at index 0 reverses the walk; for a chain Entry ← A ←
        // B the list becomes [Entry, A, B].
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (Class<?> c : classes) {
            // Within one class the order is that of getDeclaredFields, which Java leaves
            // unspecified.
            for (Field field : c.getDeclaredFields()) {
                Entry.Column info = field.getAnnotation(Entry.Column.class);
                if (info == null) {
                    continue;
                }
                // Lets cursorToObject write to fields that are not public.
                field.setAccessible(true);
                // typeOf throws for an unsupported field type, so a bad column fails when the
                // schema is built rather than when a row is read.
                columns.add(new ColumnInfo(info.value(), typeOf(field), info.indexed(), field));
            }
        }
        return columns.toArray(new ColumnInfo[columns.size()]);
    }

    private static int typeOf(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return TYPE_STRING;
        } else if (type == boolean.class) {
            return TYPE_BOOLEAN;
        } else if (type == short.class) {
            return TYPE_SHORT;
        } else if (type == int.class) {
            return TYPE_INT;
        } else if (type == long.class) {
            return TYPE_LONG;
        } else if (type == float.class) {
            return TYPE_FLOAT;
        } else if (type == double.class) {
            return TYPE_DOUBLE;
        } else if (type == byte[].class) {
            return TYPE_BLOB;
        }
        // Boxed types such as Integer or Long reach this point; only the primitives listed, String
        // and byte[] map to a column.
        throw new IllegalArgumentException("Unsupported field type for column: "
                + type.getName());
    }
}
