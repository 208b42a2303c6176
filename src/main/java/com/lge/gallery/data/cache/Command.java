/*
 * Action with one method, execute, that cache commands implement.
 */
package com.lge.gallery.data.cache;

interface Command {
    public void execute();
}
