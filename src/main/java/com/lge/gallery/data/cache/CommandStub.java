/*
 * Command whose executeInternal does nothing; it reports the name STUB, and CommandFactory keeps
 * one as its fallback command.
 */
package com.lge.gallery.data.cache;

import com.lge.gallery.data.ImageCacheRequestInfo;

import java.util.ArrayList;

public class CommandStub extends AbstractCacheCommand {
    public CommandStub(ArrayList<ImageCacheRequestInfo> queue) {
        super(queue);
    }

    @Override
    protected void executeInternal() {
        // no operation
    }

    @Override
    protected String getCommandName() {
        return "STUB";
    }
}
