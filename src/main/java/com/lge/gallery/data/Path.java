package com.lge.gallery.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Identity of every media object: a node in one tree of segments such as "/local/image/item/12".
 * Each string is parsed to the same Path instance, so paths compare by reference, and a path holds
 * a weak reference to the object created for it. All state is guarded by the Path class lock.
 */
public final class Path {
    private static final Path sRoot = new Path(null, "ROOT");

    private final Path mParent;
    private final String mSegment;
    private WeakReference<MediaObject> mObject;
    private HashMap<String, WeakReference<Path>> mChildren;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    public Path getChild(String segment) {
        synchronized (Path.class) {
            if (mChildren == null) {
                mChildren = new HashMap<String, WeakReference<Path>>();
            } else {
                WeakReference<Path> ref = mChildren.get(segment);
                Path p = (ref == null) ? null : ref.get();
                if (p != null) {
                    return p;
                }
            }
            Path p = new Path(this, segment);
            mChildren.put(segment, new WeakReference<Path>(p));
            return p;
        }
    }

    public Path getParent() {
        synchronized (Path.class) {
            return mParent;
        }
    }

    public Path getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    public Path getChild(long segment) {
        return getChild(String.valueOf(segment));
    }

    /**
     * Called by the MediaObject constructor; a path holds at most one live object.
     */
    public void setObject(MediaObject object) {
        synchronized (Path.class) {
            if (mObject != null && mObject.get() != null) {
                throw new IllegalStateException("object already set for " + this);
            }
            mObject = new WeakReference<MediaObject>(object);
        }
    }

    public MediaObject getObject() {
        synchronized (Path.class) {
            return (mObject == null) ? null : mObject.get();
        }
    }

    /**
     * Drops the object of this path, so that another object can be created for it.
     */
    public void forceRemoveObject() {
        synchronized (Path.class) {
            mObject = null;
        }
    }

    @Override
    public String toString() {
        synchronized (Path.class) {
            StringBuilder sb = new StringBuilder();
            String[] segments = split();
            for (int i = 0; i < segments.length; i++) {
                sb.append("/");
                sb.append(segments[i]);
            }
            return sb.toString();
        }
    }

    public static Path fromString(String s) {
        synchronized (Path.class) {
            String[] segments = split(s);
            Path current = sRoot;
            for (int i = 0; i < segments.length; i++) {
                current = current.getChild(segments[i]);
            }
            return current;
        }
    }

    public String[] split() {
        synchronized (Path.class) {
            int n = 0;
            for (Path p = this; p != sRoot; p = p.mParent) {
                n++;
            }
            String[] segments = new String[n];
            int i = n - 1;
            for (Path p = this; p != sRoot; p = p.mParent) {
                segments[i--] = p.mSegment;
            }
            return segments;
        }
    }

    /**
     * Splits "/a/b/c" into {"a", "b", "c"}. A slash inside braces does not split, so
     * "/combo/{/local/all,/otg/all}" gives {"combo", "{/local/all,/otg/all}"}.
     */
    public static String[] split(String s) {
        int n = s.length();
        if (n == 0) {
            return new String[0];
        }
        if (s.charAt(0) != '/') {
            throw new RuntimeException("malformed path:" + s);
        }
        ArrayList<String> segments = new ArrayList<String>();
        int i = 1;
        while (i < n) {
            int brace = 0;
            int j;
            for (j = i; j < n; j++) {
                char c = s.charAt(j);
                if (c == '{') {
                    ++brace;
                } else if (c == '}') {
                    --brace;
                } else if (brace == 0 && c == '/') {
                    break;
                }
            }
            if (brace != 0) {
                throw new RuntimeException("unbalanced brace in path:" + s);
            }
            segments.add(s.substring(i, j));
            i = j + 1;
        }
        return segments.toArray(new String[segments.size()]);
    }

    /**
     * The first segment, which names the media source: "local" for "/local/image/item/12".
     */
    public String getPrefix() {
        synchronized (Path.class) {
            if (this == sRoot) {
                return "";
            }
            Path current = this;
            while (current.mParent != sRoot) {
                current = current.mParent;
            }
            return current.mSegment;
        }
    }

    /**
     * The last segment: "12" for "/local/image/item/12".
     */
    public String getSuffix() {
        return mSegment;
    }
}
