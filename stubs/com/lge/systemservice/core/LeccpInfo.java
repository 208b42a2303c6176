package com.lge.systemservice.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for LG's LeccpInfo (com.lge.systemservice.core): the data of the LECCP device
 * sharing service. A Card is a nearby device (a renderer) with the actions running on it; an
 * ActionRequest asks a card to act, for example to play (PlayRequest) the media of MediaInfos.
 */
public class LeccpInfo {
    /** A nearby device found by discovery. */
    public static class Card {
        public String id;
        public String name;
        public int deviceType;
        public int connectionState;
        public int detailState;
        public List<Action> actions = new ArrayList<Action>();
    }

    /** An action running on a card; type 0 is play, described by playAction. */
    public static class Action {
        public int type;
        public PlayAction playAction;
    }

    /** The state of a play action, why it stopped, and what it plays. */
    public static class PlayAction {
        public int state;
        public int stopReason;
        public MediaInfo mediaInfo;
    }

    /** A request for an action of a type (0 play) on a card. */
    public static class ActionRequest {
        public final int actionType;
        final int mPlayActionType;
        final List<MediaInfo> mMediaInfos;

        ActionRequest(int actionType, int playActionType, List<MediaInfo> mediaInfos) {
            this.actionType = actionType;
            mPlayActionType = playActionType;
            mMediaInfos = mediaInfos;
        }

        /** Builds a play request: the play action (0 play, 1 stop) and the media to play. */
        public static class PlayRequest {
            private static final int ACTION_TYPE_PLAY = 0;

            private int mPlayActionType;
            private final List<MediaInfo> mMediaInfos = new ArrayList<MediaInfo>();

            public void setPlayActionType(int type) {
                mPlayActionType = type;
            }

            public void addMediaInfo(MediaInfo mediaInfo) {
                mMediaInfos.add(mediaInfo);
            }

            public ActionRequest getActionRequest() {
                return new ActionRequest(ACTION_TYPE_PLAY, mPlayActionType,
                        new ArrayList<MediaInfo>(mMediaInfos));
            }
        }
    }

    /** A media item to share, named by its URI and given an id of its own. */
    public static class MediaInfo {
        private final String mId = UUID.randomUUID().toString();
        private final Uri mUri;
        private int mMediaType;
        private String mMimeType;

        public MediaInfo(Uri uri) {
            mUri = uri;
        }

        public String getId() {
            return mId;
        }

        public Uri getUri() {
            return mUri;
        }

        public void setMediaType(int mediaType) {
            mMediaType = mediaType;
        }

        public void setMimeType(String mimeType) {
            mMimeType = mimeType;
        }
    }
}
