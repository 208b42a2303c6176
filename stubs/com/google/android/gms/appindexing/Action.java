package com.google.android.gms.appindexing;

import android.os.Bundle;

/**
 * Stand-in for Google's app indexing Action (com.google.android.gms.appindexing): a user action
 * of a schema.org type (such as "http://schema.org/ViewAction") on a Thing, with properties.
 */
public class Action {
    final String mType;
    final Thing mObject;
    final Bundle mProperties;

    private Action(Builder builder) {
        mType = builder.mType;
        mObject = builder.mObject;
        mProperties = new Bundle(builder.mProperties);
    }

    public static class Builder {
        private final String mType;
        private Thing mObject;
        private final Bundle mProperties = new Bundle();

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder put(String key, boolean value) {
            mProperties.putBoolean(key, value);
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
