/*
 * Immutable description of one caching request: whether to add a new job, which bucket, and which
 * media kinds. The constructor is package-private, so code in other packages builds rules through
 * Builder.
 */
package com.lge.gallery.data.cache;

public class CachingRule {
    public final boolean addNewJob;
    public final int bucketID;
    public final MediaType mediaType;

    CachingRule(boolean newJob, int bucketId, MediaType type) {
        this.addNewJob = newJob;
        this.bucketID = bucketId;
        this.mediaType = type;
    }

    public enum MediaType {
        ALL,
        IMAGE_ONLY,
        VIDEO_ONLY,
    }

    public static class Builder {
        private boolean mNewJobRequired;
        private int mBucketId;
        /**
         * Builder defaults are no new job, bucket 0 and all media types; each applies when its
         * setter is never called.
         */
        private MediaType mMediaType = MediaType.ALL;

        public Builder() {
        }

        public Builder setNewJob() {
            mNewJobRequired = true;
            return this;
        }

        public Builder setBucketId(int albumID) {
            mBucketId = albumID;
            return this;
        }

        public Builder setMediaType(MediaType type) {
            mMediaType = type;
            return this;
        }

        public CachingRule create() {
            return new CachingRule(mNewJobRequired, mBucketId, mMediaType);
        }
    }
}
