package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google's app indexing Thing (com.google.android.gms.appindexing): the content an
 * indexing action is about, with its name, description and app URL.
 */
public class Thing {
    final String mName;
    final String mDescription;
    final Uri mUrl;

    private Thing(Builder builder) {
        mName = builder.mName;
        mDescription = builder.mDescription;
        mUrl = builder.mUrl;
    }

    public static class Builder {
        private String mName;
        private String mDescription;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(this);
        }
    }
}
