/*
 * Wraps an Android Cursor that comes from a ContentResolver, a SQLiteDatabase or the caller, and
 * gives typed reads that tolerate null. The static getters take a cursor plus a column index or
 * name, and return a default instead of throwing. The instance getters pass the held cursor to
 * them, with -1 or null as the default. The constructors and methods that run a query move the
 * result to its first row, so reads can start at once, but the plain Cursor constructor does not
 * move it. Callers iterate with isAfterLast and moveToNext, and call close when done.
 */
package com.lge.cloudhub.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CursorEx
{
  /**
   * Null until a query or setter assigns it; the methods that read it treat null as an empty
   * result: count 0, getters return their default, and isAfterLast is true.
   */
  private Cursor cursor = null;
  
  public CursorEx() {}
  
  public CursorEx(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    this.cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    if (this.cursor != null) {
      this.cursor.moveToFirst();
    }
  }
  
  public CursorEx(Cursor cursor)
  {
    this.cursor = cursor;
  }
  
  public CursorEx(SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
  {
    this.cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    if (this.cursor != null) {
      this.cursor.moveToFirst();
    }
  }
  
  public static int getCount(Cursor cursor)
  {
    if (cursor != null) {
      return cursor.getCount();
    }
    return 0;
  }
  
  public static int getIndex(Cursor cursor, String columnName)
  {
    if ((cursor != null) && (columnName != null)) {
      // getColumnIndex returns -1 for an unknown column, and the getters below turn that into
      // their default.
      return cursor.getColumnIndex(columnName);
    }
    return -1;
  }
  
  public static int getInt(Cursor cursor, int index, int defaultValue)
  {
    if (cursor != null)
    {
      if (index == -1) {
        return defaultValue;
      }
      // A type mismatch or a bad index raises here and is returned as the default, so callers
      // cannot tell a missing value from a stored value equal to the default.
      try
      {
        return cursor.getInt(index);
      }
      catch (Exception e)
      {
        return defaultValue;
      }
    }
    return defaultValue;
  }
  
  public static int getInt(Cursor cursor, String columnName, int defaultValue)
  {
    return getInt(cursor, getIndex(cursor, columnName), defaultValue);
  }
  
  public static long getLong(Cursor cursor, int index, long defaultValue)
  {
    if (cursor != null)
    {
      if (index == -1) {
        return defaultValue;
      }
      try
      {
        return cursor.getLong(index);
      }
      catch (Exception e)
      {
        return defaultValue;
      }
    }
    return defaultValue;
  }
  
  public static long getLong(Cursor cursor, String columnName, long defaultValue)
  {
    return getLong(cursor, getIndex(cursor, columnName), defaultValue);
  }
  
  public static String getString(Cursor cursor, int index)
  {
    if (cursor != null)
    {
      if (index == -1) {
        return null;
      }
      try
      {
        return cursor.getString(index);
      }
      catch (Exception e)
      {
        return null;
      }
    }
    return null;
  }
  
  public static String getString(Cursor cursor, String columnName)
  {
    return getString(cursor, getIndex(cursor, columnName));
  }
  
  public static CursorEx build(ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs)
  {
    CursorEx cursorEx = new CursorEx();
    // The boolean from query is dropped; it is false for an empty or failed result, so check
    // getCount on the returned object instead.
    cursorEx.query(cr, uri, projection, selection, selectionArgs, null);
    return cursorEx;
  }
  
  public static CursorEx build(SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs)
  {
    CursorEx cursorEx = new CursorEx();
    cursorEx.query(database, table, columns, selection, selectionArgs, null, null, null);
    return cursorEx;
  }
  
  public void close()
  {
    if (this.cursor != null) {
      this.cursor.close();
    }
  }
  
  public Cursor getCursor()
  {
    return this.cursor;
  }
  
  public int getCount()
  {
    return getCount(this.cursor);
  }
  
  public int getInt(int index)
  {
    // Returns -1 when the column is absent or unreadable, which cannot be told apart from a stored
    // -1.
    return getInt(this.cursor, index, -1);
  }
  
  public int getInt(String columnName)
  {
    return getInt(this.cursor, columnName, -1);
  }
  
  public long getLong(int index)
  {
    return getLong(this.cursor, index, -1L);
  }
  
  public long getLong(String columnName)
  {
    return getLong(this.cursor, columnName, -1L);
  }
  
  public Object getObject(int index)
  {
    return getInt(this.cursor, index, -1);
  }
  
  public String getString(int index)
  {
    return getString(this.cursor, index);
  }
  
  public String getString(String columnName)
  {
    return getString(this.cursor, columnName);
  }
  
  public boolean isAfterLast()
  {
    if (this.cursor != null) {
      return this.cursor.isAfterLast();
    }
    // With no cursor this reports after-last, so a while (!isAfterLast()) loop runs zero times.
    return true;
  }
  
  public boolean moveToFirst()
  {
    if (this.cursor != null) {
      return this.cursor.moveToFirst();
    }
    return false;
  }
  
  public boolean moveToNext()
  {
    if (this.cursor != null) {
      return this.cursor.moveToNext();
    }
    return false;
  }
  
  public boolean query(ContentResolver cr, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    // Replaces the held cursor; any previous cursor stays the caller's to close. Returns whether
    // the new result has a first row.
    this.cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
    if (this.cursor != null) {
      return this.cursor.moveToFirst();
    }
    return false;
  }
  
  public boolean query(SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
  {
    this.cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    if (this.cursor != null) {
      return this.cursor.moveToFirst();
    }
    return false;
  }
  
  public boolean setCursor(Cursor cs)
  {
    // Unlike the Cursor constructor, this moves the new cursor to its first row.
    this.cursor = cs;
    if (this.cursor != null) {
      return this.cursor.moveToFirst();
    }
    return false;
  }
}
