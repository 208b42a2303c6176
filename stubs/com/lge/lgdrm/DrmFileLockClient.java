package com.lge.lgdrm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the LG DRM library's DrmFileLockClient: the file lock, which turns a user's
 * image or video into a locked (DRM) file that only its owner can turn back. The device's
 * encryption is not rebuilt: the locked form written here is a marked copy, a header (a marker,
 * the owner's user info, the original mime type and extension) followed by the original bytes,
 * and unlocking writes the original bytes back. Whether a file may be locked or unlocked is
 * answered from the file itself.
 */
public class DrmFileLockClient {
    private static final byte[] MARKER = {'F', 'I', 'L', 'E', 'L', 'O', 'C', 'K'};

    // fileLock and fileUnlock results
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = -1;
    private static final int RESULT_ABORTED = -2;

    // media types that can be locked (MediaStore.Files.FileColumns.MEDIA_TYPE_*)
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private static final AtomicLong sNextSessionId = new AtomicLong(1);
    private static volatile String sUserInfo;

    private final Map<Long, Session> mSessions = new ConcurrentHashMap<Long, Session>();

    private static final class Session {
        final String mFromPath;
        final String mToPath;
        final String mMimeType;
        volatile boolean mAborted;

        Session(String fromPath, String toPath, String mimeType) {
            mFromPath = fromPath;
            mToPath = toPath;
            mMimeType = mimeType;
        }
    }

    public static String getUserInfo() {
        return sUserInfo;
    }

    /**
     * The user (account) that owns the files locked from now on, and may unlock them.
     */
    public static void setUserInfo(String userInfo) {
        sUserInfo = userInfo;
    }

    /**
     * A file may be locked when it is a plain (not DRM) file whose mime type is of the media
     * type to lock, an image or a video.
     */
    public static boolean isFileLockAllowed(String path, String mimeType, int lockType) {
        if (path == null || mimeType == null || !new File(path).isFile()
                || DrmManager.isDRM(path) != DrmManager.DRM_TYPE_NOTDRM) {
            return false;
        }
        return (lockType == MEDIA_TYPE_IMAGE && mimeType.startsWith("image/"))
                || (lockType == MEDIA_TYPE_VIDEO && mimeType.startsWith("video/"));
    }

    /**
     * A file may be unlocked when it is in locked form and the current user owns it.
     */
    public static boolean isFileUnlockAllowed(String path) {
        if (path == null) {
            return false;
        }
        String[] header = readHeader(new File(path));
        return header != null && header[0].equals(ownerOf(sUserInfo));
    }

    public long openFileLockSession(String fromPath, String toPath, String mimeType,
            int lockType) {
        return open(new Session(fromPath, toPath, mimeType));
    }

    /**
     * Writes the locked form of the session's file at its target path.
     */
    public int fileLock(long sessionId) {
        Session session = mSessions.get(sessionId);
        if (session == null) {
            return RESULT_FAILED;
        }
        File from = new File(session.mFromPath);
        InputStream in = null;
        DataOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(from));
            out = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(session.mToPath)));
            out.write(MARKER);
            out.writeUTF(ownerOf(sUserInfo));
            out.writeUTF(session.mMimeType == null ? "" : session.mMimeType);
            String extension = DrmManager.extensionOf(from.getName());
            out.writeUTF(extension == null ? "" : extension);
            return copy(session, in, out);
        } catch (IOException e) {
            return RESULT_FAILED;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public void closeFileLockSession(long sessionId) {
        mSessions.remove(sessionId);
    }

    public void abortFileLockSession(long sessionId) {
        abort(sessionId);
    }

    public long openFileUnlockSession(String fromPath, String toPath) {
        return open(new Session(fromPath, toPath, null));
    }

    /**
     * Writes the original file of the session's locked file at its target path.
     */
    public int fileUnlock(long sessionId) {
        Session session = mSessions.get(sessionId);
        if (session == null) {
            return RESULT_FAILED;
        }
        DataInputStream in = null;
        OutputStream out = null;
        try {
            in = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(session.mFromPath)));
            if (readHeader(in) == null) {
                return RESULT_FAILED;
            }
            out = new BufferedOutputStream(new FileOutputStream(session.mToPath));
            return copy(session, in, out);
        } catch (IOException e) {
            return RESULT_FAILED;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public void closeFileUnlockSession(long sessionId) {
        mSessions.remove(sessionId);
    }

    public void abortFileUnlockSession(long sessionId) {
        abort(sessionId);
    }

    private long open(Session session) {
        long id = sNextSessionId.getAndIncrement();
        mSessions.put(id, session);
        return id;
    }

    private void abort(long sessionId) {
        Session session = mSessions.get(sessionId);
        if (session != null) {
            session.mAborted = true;
        }
    }

    private static int copy(Session session, InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int length;
        while ((length = in.read(buffer)) > 0) {
            if (session.mAborted) {
                return RESULT_ABORTED;
            }
            out.write(buffer, 0, length);
        }
        out.flush();
        return session.mAborted ? RESULT_ABORTED : RESULT_OK;
    }

    private static String ownerOf(String userInfo) {
        return userInfo == null ? "" : userInfo;
    }

    static boolean isLockedForm(File file) {
        return readHeader(file) != null;
    }

    /**
     * The mime type and extension of the original of a locked file, null for a file that is not
     * in locked form.
     */
    static String[] readOriginalType(File file) {
        String[] header = readHeader(file);
        if (header == null) {
            return null;
        }
        return new String[] {
                header[1].isEmpty() ? null : header[1],
                header[2].isEmpty() ? null : header[2]
        };
    }

    /**
     * Owner, mime type and extension from the header of a locked file; null when the file is not
     * in locked form.
     */
    private static String[] readHeader(File file) {
        if (!file.isFile() || file.length() < MARKER.length) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            return readHeader(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static String[] readHeader(DataInputStream in) throws IOException {
        byte[] marker = new byte[MARKER.length];
        try {
            in.readFully(marker);
            if (!Arrays.equals(marker, MARKER)) {
                return null;
            }
            return new String[] {in.readUTF(), in.readUTF(), in.readUTF()};
        } catch (EOFException e) {
            return null;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that does not close
            }
        }
    }
}
