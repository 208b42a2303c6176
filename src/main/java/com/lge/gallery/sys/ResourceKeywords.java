package com.lge.gallery.sys;

/**
 * there are many special keywords for android resource package.
 * To reduce duplicated strings, its class has been defined.
 */
public class ResourceKeywords {

    /** package */
    public static final String PACKAGE = "android";

    /** kind of resource : id (for Int value type) */
    public static final String KIND_ID = "id";

    /** kind of resource : bool (for boolean value type) */
    public static final String VALUE_BOOL = "bool";

    /** kind of resource : dimen (for dimension value type) */
    public static final String KIND_DIMEN = "dimen";

}
