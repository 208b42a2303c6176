/*
 * Builds a segment tree from patterns with add(), then match() walks a path's segments down that
 * tree, trying an exact child before the "*" child, and returns the kind stored at the node it
 * reaches. Segments matched by "*" stay in mVariables in path order until the next match() clears
 * them.
 */
package com.lge.gallery.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps path patterns such as "/local/image/*" to kinds. A "*" segment matches any segment that no
 * fixed pattern names, and match() records the matched segments for getVar/getIntVar, so each
 * matcher serves one match at a time.
 */
public class PathMatcher {
    public static final int NOT_FOUND = -1;

    private final ArrayList<String> mVariables = new ArrayList<String>();
    private final Node mRoot = new Node();

    public void add(String pattern, int kind) {
        String[] segments = Path.split(pattern);
        Node current = mRoot;
        for (int i = 0; i < segments.length; i++) {
            current = current.addChild(segments[i]);
        }
        current.setKind(kind);
    }

    public int match(Path path) {
        String[] segments = path.split();
        mVariables.clear();
        Node current = mRoot;
        for (int i = 0; i < segments.length; i++) {
            Node next = current.getChild(segments[i]);
            if (next == null) {
                next = current.getChild("*");
                if (next == null) {
                    return NOT_FOUND;
                }
                mVariables.add(segments[i]);
            }
            current = next;
        }
        // A path that ends at an inner node, such as "/local" here, gets NOT_FOUND, the kind of
        // any node that setKind never touched.
        return current.getKind();
    }

    public String getVar(int index) {
        return mVariables.get(index);
    }

    /**
     * Throws NumberFormatException when the captured segment is not a decimal integer.
     */
    public int getIntVar(int index) {
        return Integer.parseInt(mVariables.get(index));
    }

    private static class Node {
        private HashMap<String, Node> mMap;
        private int mKind = NOT_FOUND;

        Node addChild(String segment) {
            if (mMap == null) {
                mMap = new HashMap<String, Node>();
            } else {
                Node node = mMap.get(segment);
                if (node != null) {
                    return node;
                }
            }
            Node n = new Node();
            mMap.put(segment, n);
            return n;
        }

        Node getChild(String segment) {
            return (mMap == null) ? null : mMap.get(segment);
        }

        void setKind(int kind) {
            mKind = kind;
        }

        int getKind() {
            return mKind;
        }
    }
}
