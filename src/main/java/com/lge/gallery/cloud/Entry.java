package com.lge.gallery.cloud;

import org.xml.sax.Attributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A row of a table of the cloud database. A subclass names its table with @Table and maps its
 * public fields to columns with @Column; EntrySchema reads them.
 */
public abstract class Entry {
    public interface Columns {
        public static final String ID = "_id";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Column {
        /** The column name. */
        String value();

        /** Whether the table gets an index on the column. */
        boolean indexed() default false;
    }

    /** The row id (the table's INTEGER PRIMARY KEY); 0 for a row not stored yet. */
    @Column(Columns.ID)
    public long id = 0;

    /** Resets the fields, for reuse. */
    public void clear() {
        id = 0;
    }

    /** Sets the field that an element (or attribute) of the cloud's XML answer maps to. */
    public abstract void setPropertyFromXml(String uri, String localName, Attributes attributes,
            String value);
}
