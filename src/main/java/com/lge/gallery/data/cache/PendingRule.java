package com.lge.gallery.data.cache;

/**
 * Which items the background caching must hold back for now, as a set of flags: images (1),
 * videos (2), and, with 4, only the high-resolution ones of those kinds. For example 6 holds back
 * videos of 4K and above while the video player plays.
 */
public class PendingRule {
    private static final int BLOCK_IMAGE = 1;
    private static final int BLOCK_VIDEO = 2;
    private static final int BLOCK_HIRES_ONLY = 4;

    private final int mFlags;

    public PendingRule(int flags) {
        mFlags = flags;
    }

    public boolean isPendingRuleExist() {
        return (mFlags & (BLOCK_IMAGE | BLOCK_VIDEO)) != 0;
    }

    public boolean isImageBlocked() {
        return (mFlags & BLOCK_IMAGE) != 0;
    }

    public boolean isVideoBlocked() {
        return (mFlags & BLOCK_VIDEO) != 0;
    }

    public boolean isHiresContentsBlocked() {
        return (mFlags & BLOCK_HIRES_ONLY) != 0;
    }
}
