/*
 * Wraps the LG DRM library so gallery code can query and use protected media files. The LGDRM flag
 * is resolved once by reflection, and the public entry points that check it skip the library and
 * return neutral values when it is absent. Static helpers such as getCopyRightInfo, judgeRight and
 * setDrmWallpaper each create a Session, call into it, and destroy it in a finally block. Session
 * keeps the library session, or null, and guards every call on it. Most Session operations judge
 * the right first and act only on RIGHT_VALID. The private static *Impl methods make the actual
 * library calls against the session's selected content.
 */
package com.lge.gallery.sys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmContentManager;
import com.lge.lgdrm.DrmContentMetaData;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmException;
import com.lge.lgdrm.DrmManager;
import com.lge.lgdrm.DrmRight;

import java.io.InputStream;

public class DrmHelper {
    public static final String TAG = "[GA DRM]";
    public static final String EXTRA_CONTENT_ACTION = "com.lge.lgdrm.extra.ACTION";
    public static final String ACTION_DRM_UPDATE_STATE = "com.lge.lgdrm.action.UPDATE_DRM_STATE";
    public static final int CONTENT_INFO_EXTENSION = 2;
    public static final int CONTENT_ACT_WALLPAPER = 3;
    public static final int DRM_CONTENT_INFO_CID = 3;
    /**
     * Computed at class load by isLgDrmExisted. isForwardlockIconVisible, getDrmTypeByFileName,
     * Session.create and the MimeType strings test it before relying on the library.
     */
    public static final boolean LGDRM = isLgDrmExisted();

    /**
     * Values for Session.mStatus: it starts at STATUS_NONE, consumeRight sets STATUS_LOCK once the
     * right stops judging valid, and isUnlock tests for STATUS_UNLOCK.
     */
    public static class DrmStatus {
        public static final int STATUS_NONE = 0;
        public static final int STATUS_LOCK = 1;
        public static final int STATUS_UNLOCK = 2;
    }

    public static class RightObtain {
        public static final int RIGHT_OBTAIN_BY_ACTIVATE_URL = 1;
        public static final int RIGHT_OBTAIN_BY_PREVIEW_URL = 2;
        public static final int RIGHT_OBTAIN_BY_ONEXPIRED_URL = 3;
    }

    public static class ContentsType {
        public static final int MEDIA_UNKNOWN = 0;
        public static final int MEDIA_IMAGE   = 1;
        public static final int MEDIA_AUDIO   = 2;
        public static final int MEDIA_VIDEO   = 3;
        public static final int MEDIA_GAME    = 4;
        public static final int MEDIA_FLASH   = 5;
        public static final int MEDIA_SVG     = 6;
    }

    public static class Action {
        public static final int FORWARD   = 0x01; // 1
        public static final int RINGTONE  = 0x02; // 2
        public static final int WALLPAPER = 0x03; // 3
        public static final int TV_OUT    = 0x04; // 4
        public static final int TIME_SYNC = 0x05; // 5
        public static final int RIGHT_SELECTION = 0x06; // 6
        public static final int RIGHT_RENEWAL   = 0x07; // 7
        public static final int RIGHT_UPLOAD    = 0x08; // 8
        public static final int META_EDIT       = 0x0F; // 15
    }

    /** This provides some DRM types. */
    public static class DrmType {
        /**
         * These values are bit patterns tested with & in getDrmMimeType, so a type can overlap
         * several masks. For example DRM_TYPE_FL 0x00031 shares bit 0x10 with DRM_TYPE_DM, and
         * DRM_TYPE_DCFV2 0x03000 shares bit 0x01000 with DRM_TYPE_ODF.
         */
        public static final int DRM_TYPE_NOTDRM = 0x0000000;
        public static final int DRM_TYPE_DCF     = 0x00100;
        public static final int DRM_TYPE_ODF     = 0x01000;
        public static final int DRM_TYPE_DCFV2   = 0x03000;
        public static final int DRM_TYPE_PDCF    = 0x05000;
        public static final int DRM_TYPE_SD      = 0x00300;
        public static final int DRM_TYPE_SDWARN  = 0x00302;
        public static final int DRM_TYPE_FL      = 0x00031;
        public static final int DRM_TYPE_FLLCK   = 0x00091;
        public static final int DRM_TYPE_FLSD      = 0x000301;
        public static final int DRM_TYPE_CD      = 0x00051;
        public static final int DRM_TYPE_DM      = 0x00010;
        public static final int DRM_TYPE_DIVX      = 0x80000;
        public static final int DRM_TYPE_WMDRM   = 0x10000;
    }

    /** This provides some DrmRight state. */
    public static class DrmRightState {
        /**
         * RIGHT_FAILURE is what the judge helpers return when there is no session or the library
         * judgment throws.
         */
        public static final int RIGHT_FAILURE     = -1;
        public static final int RIGHT_VALID       = 0;
        public static final int RIGHT_INVALID     = 1;
        public static final int RIGHT_TRUSTEDURL  = 5;
        public static final int RIGHT_UNRELIABLEURL = 6;
        public static final int RIGHT_ROAMINGURL  = 7;
        public static final int RIGHT_SYNCCLK     = 8;
    }

    public static boolean isForwardlockIconVisible() {
        // The && short-circuits, so DrmContent is never called when the library is missing.
        return LGDRM && isForwardlockIconVisibleImpl();
    }

    private static boolean isForwardlockIconVisibleImpl() {
            return DrmContent.isForwardlockIconVisible();
    }

    public static int getDrmTypeByFileName(String fileName) {
        // A missing library or a null name returns DRM_TYPE_NOTDRM (0) without asking DrmManager.
        if (LGDRM && fileName != null){
            return getDrmTypeByFileNameImpl(fileName);
        }
        return DrmType.DRM_TYPE_NOTDRM;
    }


    public static class CopyRightInfo {

        /**
         * Sentinel returned for bad arguments or when no DRM session exists; isValid() is false
         * for it because mCopyRight is null.
         */
        public static final CopyRightInfo INVALID_COPY_RIGHT_INFO = new CopyRightInfo(
                null, false, false, null, null);

        /**
         * Specifies the name of the copyright holder.
         */
        public final String mCopyRight;
        /**
         * True if the content is forward-locked, false otherwise.
         */
        public final boolean mForwardLock;
        /**
         * Specifies if the right is unlimited
         * true if unlimited; false if limited
         */
        public final boolean mUnlimited;
        /**
         * Specifies the usageLeft
         * How many times can be used, if count based right
         */
        public final String mUseLeft;
        /**
         * Materialized right time
         */
        public final String mValidFor;

        /**
         * Package-private. In this file it is built by the sentinel and by getCopyRightInfoImpl,
         * which passes forward-action support as the second argument.
         */
        CopyRightInfo(String CopyRight, boolean Framework, boolean unlimited,
                String useLeft, String validFor) {
            mCopyRight = CopyRight;
            mForwardLock = Framework;
            mUnlimited = unlimited;
            mUseLeft = useLeft;
            mValidFor = validFor;
        }

        /**
         * Check if the information is valid. Valid means copy-right can not be null
         * @return true if valid and false if not
         */
        public boolean isValid() {
            return mCopyRight != null ? true : false;
        }
    }

    private static int getDrmTypeByFileNameImpl(String fileName) {
        return DrmManager.isDRM(fileName);
    }

    /**
     * Never returns null. A null context, a null or empty path, or a session without DRM data all
     * give INVALID_COPY_RIGHT_INFO. The session is destroyed even if reading the info throws.
     */
    public static CopyRightInfo getCopyRightInfo(String filePath,
            Context context) {
        CopyRightInfo info = null;

        if (context == null || filePath == null || filePath.equals("")) {
            info = CopyRightInfo.INVALID_COPY_RIGHT_INFO;
        } else {
            Session session = null;
            try {
                session = Session.create(filePath, context);
                info = session.getCopyRightInfo();
            } finally {
                if (session != null) {
                    session.destroy();
                }
            }
            if (info == null) {
                info = CopyRightInfo.INVALID_COPY_RIGHT_INFO;
            }
        }
        return info;
    }

    public static String getContentInfo(String filePath, int what) {
        String info = "";
        try {
            // Any exception from the library is printed and swallowed, so the caller gets the
            // empty string instead.
            info = DrmContent.getContentInfo(filePath, what);
        } catch (Exception e){
            e.printStackTrace();
        }

        return info;
    }

    public static int judgeRight(String filePath,Context context) {
        return judgeRight(filePath, context, false);
    }

    /**
     * Returns one of the DrmRightState values. A failure to create or judge is logged and reported
     * as RIGHT_FAILURE, and the session is always destroyed.
     */
    public static int judgeRight(String filePath, Context context, boolean previewUrl) {
        int result = DrmRightState.RIGHT_FAILURE;
        Session session = null;
        try {
            session = Session.create(filePath, context);
            result = session.judgeRight(previewUrl);
        } catch (Exception e) {
            Log.w(TAG, "Drm exception in judgeRight : " + e.getMessage());
        } finally {
            if (session != null) {
                session.destroy();
            }
        }
        return result;
    }

    /**
     * getDrmStream re-judges the right itself and yields null unless the right is valid. Any
     * failure is rethrown wrapped in a new Throwable after the session is destroyed in the finally
     * block.
     */
    public static void setDrmWallpaper(Context context, String filePath) throws Throwable {
        Session session = null;
        try {
            session = Session.create(filePath, context);
            session.judgeRight();
            InputStream is = session.getDrmStream();
            context.setWallpaper(is);
        } catch (Throwable t) {
            throw new Throwable(t);
        } finally {
            if (session != null) {
               session.destroy();
            }
        }
    }

    /**
     * Lifecycle is create, then any number of queries, then destroy. Every operation tolerates a
     * null library session and returns a neutral value, so a Session from create is usable even
     * when no DRM session exists.
     */
    public static class Session {
        // Holds a DrmContentSession, or null when no DRM session could be created
        private Object mSession;
        private Context mContext;
        /**
         * Starts at STATUS_NONE; only consumeRight changes it in this code.
         */
        private int mStatus;

        public final String mFilePath;

        private Session(String filePath, Context context, Object session) {
            mSession = session;
            mContext = context;
            mFilePath = filePath;
            mStatus = DrmHelper.DrmStatus.STATUS_NONE;
        }

        /**
         * Always returns a Session, even when the library is absent or creation throws
         * NullPointerException or DrmException. In those cases the inner session is null, and the
         * caller must still call destroy.
         */
        public static Session create(String filePath, Context context) {
            Object session = null;
            if (LGDRM) {
                try {
                    session = DrmManager.createContentSession(filePath,context);
                    context.getPackageName();
                } catch (NullPointerException e) {
                    Log.d(TAG, "NPE in DrmManager.checkRight ["
                            + filePath + "]");
                } catch (DrmException ex) {
                    Log.w(TAG, "Drm exception in DrmManager.checkRight ["
                            + filePath + "]");
                }
            }
            return new Session(filePath, context, session);
        }
        public CopyRightInfo getCopyRightInfo() {
            CopyRightInfo info = null;
            if (mSession != null) {
                info = getCopyRightInfoImpl((DrmContentSession) mSession);
            }
            return info;
        }
        /**
         * Returns -1 when there is no session and 0 when the right is not valid. Otherwise the
         * count comes from getRemainedCountImpl, which can also give -1 or 0.
         */
        public int getRemainedCount() {
            int count = 0;
            if (mSession == null) {
                count = -1;
            } else {
                int result = judgeRight();
                if (result == DrmRightState.RIGHT_VALID){
                    count = getRemainedCountImpl((DrmContentSession) mSession);
                }
            }
            return count;
        }
        public boolean isSupportedAction(int action) {
            if (mSession == null) {
                return false;
            }
            return isSupportedActionImpl((DrmContentSession) mSession, action);
        }
        /**
         * True only when exactly one use is left. Each call judges the right again through
         * getRemainedCount.
         */
        public boolean isRemainedCountOne() {
            int count = getRemainedCount();
            return (count == 1) ? true : false;
        }
        public boolean isUnlock() {
            return (mSession != null && mStatus == DrmStatus.STATUS_UNLOCK)
                    ? true : false;
        }

        /**
         * Decryption info is set up only when the right judges valid. deleteDecryptionInfo calls
         * the same library method with true to undo it.
         */
        public void createDecryptionInfo() {
            if (mSession != null) {
                int result = judgeRight();
                if (result == DrmRightState.RIGHT_VALID){
                    createDrmStream((DrmContentSession) mSession);
                }
            }
        }

        public void deleteDecryptionInfo() {
            if (mSession != null) {
                deleteDecryptdContent((DrmContentSession) mSession);
            }
        }
        /**
         * Null when there is no session or the right is not valid, so callers must handle a null
         * stream.
         */
        public InputStream getDrmStream() {
            InputStream is = null;
            if (mSession != null) {
                int result = judgeRight();
                if (result == DrmRightState.RIGHT_VALID){
                    is = getDrmStreamImpl((DrmContentSession) mSession);
                }
            }
            return is;
        }

        /**
         * Rights are consumed only for content that is neither forward-lock type nor video.
         * Afterwards the right is judged again, and if it no longer judges valid the session is
         * marked STATUS_LOCK.
         */
        public void consumeRight() {
            if (mSession != null) {
                int res = judgeRight();
                if (res == DrmRightState.RIGHT_VALID) {
                    if (getDrmContentType() != DrmHelper.DrmType.DRM_TYPE_FL
                            && getContentType() != ContentsType.MEDIA_VIDEO) {
                        consumeRightImpl((DrmContentSession) mSession);
                        Log.i(TAG, "Right has consumed. [" + mFilePath + "]");
                    }
                    if (judgeRight() != DrmRightState.RIGHT_VALID) {
                        Log.i(TAG, "Right has expired. [" + mFilePath + "]");
                        mStatus = DrmStatus.STATUS_LOCK;
                    }
                }
            }
        }

        /**
         * mContext must be an Activity, because it is cast for EnableManager and the toast. The
         * current activity class is passed as the component to return to. If no activity can
         * handle the request, the user is either offered to enable the disabled browser package or
         * shown a fail_to_load toast. Returns 0 when there is no session or on that failure.
         */
        public int obtainNewRight(int type) {
            int result = 0;
            EnableManager em = new EnableManager((Activity) mContext,
                    PackageHelper.PackageInfo.BROWSER_PACKAGE.getPackageName());
            try {
                if (mSession != null) {
                    ComponentName componentName = new ComponentName(
                            mContext.getPackageName(), mContext.getClass()
                                    .getName());
                    result = obtainNewRightImpl((DrmContentSession) mSession, componentName, type);
                }
            } catch (ActivityNotFoundException e) {
                if (em.checkDisabledApp()) {
                    em.showEnableAppDialog(false);
                } else {
                    Toast toast;
                    toast = Toast.makeText((Activity) mContext,
                                                mContext.getString(R.string.fail_to_load),
                                                    Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            return result;
        }

        /**
         * Passes the current activity component to the library time sync; nothing happens without
         * a session.
         */
        public void syncDrmTime() {
            if (mSession != null) {
                ComponentName cn = new ComponentName(mContext.getPackageName(), mContext.getClass().getName());
                syncDrmTimeImpl((DrmContentSession) mSession, cn);
            }
        }

        /**
         * Nulling the field makes repeated calls harmless and turns later operations into their
         * no-session results.
         */
        public void destroy() {
            if (mSession != null) {
                ((DrmContentSession) mSession).destroySession();
                mSession = null;
            }
        }

        public int judgeRight() {
            return judgeRight(false);
        }

        /**
         * A null session reaches judgeRightImpl, which returns RIGHT_FAILURE.
         */
        public int judgeRight(boolean previewUrl) {
            return judgeRightImpl((DrmContentSession) mSession, previewUrl);
        }

        /**
         * Does not use mSession; it builds a separate content manager from mFilePath. Returns
         * false only when creating that manager throws, and true otherwise, including when the
         * manager is null.
         */
        public boolean preprocessDistributeContent() {
            DrmContentManager drmContentManager;
            try {
                drmContentManager = DrmManager.createContentManager(mFilePath);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
                return false ;
            }
            if (drmContentManager != null) {
                drmContentManager.preprocessDistributeContent();
            }
            return true;
        }

        /**
         * 0, which equals DRM_TYPE_NOTDRM, when there is no session.
         */
        public int getDrmContentType() {
            int type=0;
            if (mSession != null) {
                type = getDrmContentTypeImpl((DrmContentSession) mSession);
            }
            return type;
        }

        /**
         * 0, which equals ContentsType.MEDIA_UNKNOWN, when there is no session.
         */
        public int getContentType() {
            int type=0;
            if (mSession != null) {
                type = getContentTypeImpl((DrmContentSession) mSession);
            }
            return type;
        }
    }

    /**
     * Returns null when session creation fails, when no content is selected, or when no mask
     * matches. Any exception is logged, and the session is destroyed in the finally block.
     */
    public static String getDrmMimeType(Context context, String filePath) {
        String mimeType = null;
        DrmContentSession drmSession = null;

        try {
            drmSession = DrmManager.createContentSession(filePath, context);
            DrmContent drmcontent = drmSession.getSelectedContent(true);
            if ((drmSession == null) || (drmcontent == null)) {
                return mimeType;
            }
            int dcfType = drmcontent.getDrmContentType();

            // Masks are tried in the order DM, DCF, ODF, and the first hit wins. For example SD
            // 0x00300 misses 0x10 but hits 0x00100, giving the content MIME type. PDCF 0x05000
            // misses both earlier masks and hits 0x01000, giving the dcf MIME type.
            if ((dcfType & (DrmHelper.DrmType.DRM_TYPE_DM)) != 0)
                mimeType = "application/vnd.oma.drm.message";
            else if ((dcfType & DrmHelper.DrmType.DRM_TYPE_DCF) != 0)
                mimeType = "application/vnd.oma.drm.content";
            else if ((dcfType & (DrmHelper.DrmType.DRM_TYPE_ODF)) != 0)
                mimeType = "application/vnd.oma.drm.dcf";
        }
        catch (Exception e) {
            Log.i(TAG, "DRM: create Content Session Fail!: " + e);
        }
        finally {
            if (drmSession != null)
                drmSession.destroySession();
        }
        return mimeType;
    }

    /**
     * Catching Throwable also covers linkage errors, so a device without the library simply
     * reports false.
     */
    private static boolean isLgDrmExisted() {
        boolean isExisted = false;
        try {
            Class<?> drm = Class.forName("com.lge.lgdrm.Drm");
            if (drm != null) {
                isExisted = true;
            }
        } catch (Throwable ex) {
            isExisted = false;
        }
        return isExisted;
    }

    /**
     * Without the library every constant carries the empty string, so get can only return NO_DRM.
     */
    public static enum MimeType {
        NO_DRM(""),
        OMA_DRM_DM(LGDRM ? "application/vnd.oma.drm.message" : ""),
        OMA_DRM_DCF(LGDRM ? "application/vnd.oma.drm.content" : ""),
        OMA_DRM_ODF(LGDRM ? "application/vnd.oma.drm.dcf" : "");

        final String mMime;
        final boolean mValid;

        private MimeType(String mime) {
            mMime = mime;
            mValid = true;
        }

        /**
         * Scans the constants in declaration order and stops at the first equal string. A null or
         * unknown MIME type gives NO_DRM. When the library is absent, "" matches NO_DRM first.
         * mValid is always true as constructed.
         */
        public static MimeType get(String mime) {
            MimeType result = NO_DRM;
            if (mime != null) {
                for (MimeType type : values()) {
                    if (mime.equals(type.mMime)) {
                        if (type.mValid)
                            result = type;
                        break;
                    }
                }
            }
            return result;
        }
    }

    private static CopyRightInfo getCopyRightInfoImpl(DrmContentSession drmSession) {
        CopyRightInfo info = null;
        if (drmSession != null) {
            DrmContent drmContent = drmSession.getSelectedContent(true);
            DrmContentMetaData drmMetaData = drmContent.getMetaData();
            String copyRhgt = null;
            boolean FLLock = false;
            boolean unlimited = false;
            String useLeft = null;
            String validFor = null;
            int result = 0;
            if (drmSession != null) {
                if (drmMetaData != null) {
                    copyRhgt = drmMetaData.getData(3);
                }
                FLLock = drmSession.isActionSupported(DrmHelper.Action.FORWARD);

                try {
                    result = drmSession.judgeRight(getPermissionImpl(drmContent), false);
                } catch (Exception e) {
                    Log.w(TAG, "Drm exception in judgeRight : " + e.getMessage());
                    result = -1;
                }
                if (result == DrmRightState.RIGHT_VALID) {
                    DrmRight drmRight = drmSession.getSelectedRight(true);
                    if (drmRight != null) {
                        unlimited = drmRight.isUnlimited();
                        validFor = drmRight.getSummaryInfo(1);
                        useLeft = drmRight.getSummaryInfo(2);
                    }
                }
            }
            info = new CopyRightInfo(copyRhgt, FLLock, unlimited, useLeft, validFor);
        }
        return info;
    }

    /**
     * Parses the integer before the first "/" of the summary string. For example "3/5" splits to
     * "3" and gives 3. Text without a leading integer makes parseInt throw NumberFormatException
     * to the caller. No selected right gives -1, and a null summary gives 0.
     */
    private static int getRemainedCountImpl(DrmContentSession drmSession) {
        int count = 0;
        if (drmSession != null) {
            DrmRight drmRight = drmSession.getSelectedRight(true);
            if (drmRight == null)
                count = -1;
            else {
                String countString = drmRight.getSummaryInfo(2);
                if (countString != null) {
                    String[] strings= countString.split("/");
                    count = Integer.parseInt(strings[0].trim());
                }else{
                    count = 0;
                }
            }
        }
        return count;
    }
    private static boolean isSupportedActionImpl(DrmContentSession drmSession, int action) {
        boolean isSupported = false;
        if (drmSession != null) {
            isSupported = drmSession.isActionSupported(action);
        }
        return isSupported;
    }
    /**
     * Consumption uses the session's own DRM time with 0L as the second argument.
     */
    private static void consumeRightImpl(DrmContentSession drmSession) {
        if (drmSession != null) {
            drmSession.consumeRight(drmSession.getDrmTime(), 0L);
        }
    }
    private static void createDrmStream(DrmContentSession drmSession) {
        if (drmSession != null) {
            drmSession.setDecryptionInfo(false);
        }
    }

    private static void deleteDecryptdContent(DrmContentSession drmSession) {
        if (drmSession != null){
            drmSession.setDecryptionInfo(true);
        }
    }

    private static InputStream getDrmStreamImpl(DrmContentSession drmSession) {
        InputStream is = null;
        if (drmSession != null) {
            is = drmSession.openDrmStream();
        }
        return is;
    }

    /**
     * The permission passed to the library is derived from the content type by getPermissionImpl.
     * A null session or a thrown exception leaves RIGHT_FAILURE.
     */
    private static int judgeRightImpl(DrmContentSession drmSession, boolean priviewUrl) {
        int judge = DrmRightState.RIGHT_FAILURE;
        if (null != drmSession) {
            DrmContent drmContent = drmSession.getSelectedContent(true);
            try {
                judge = drmSession.judgeRight(getPermissionImpl(drmContent), priviewUrl);
            } catch (Exception e) {
                Log.w(TAG, "Drm exception in judgeRight : " + e.getMessage());
            }
        }
        return judge;
    }
    private static int getContentTypeImpl(DrmContentSession drmSession) {
        int contentType = 0;
        if (drmSession != null) {
            DrmContent content = drmSession.getSelectedContent(true);
            int dcfType = content.getContentType();
            contentType = dcfType;
        }
        return contentType;
    }

    private static int getDrmContentTypeImpl(DrmContentSession drmSession) {
        int type = 0;
        if (drmSession != null) {
            DrmContent content = drmSession.getSelectedContent(true);
            int dcfType = content.getDrmContentType();
            type = dcfType;
        }
        return type;
    }

    /**
     * Maps content types to permission codes: 1, 5 and 6 (image, flash, svg) map to 2; 2 and 3
     * (audio, video) map to 1; 4 (game) maps to 4. Null content or any other type gives 0.
     */
    private static int getPermissionImpl(DrmContent content) {
        int permission = 0;
        if (content != null) {
            switch (content.getContentType()) {
                case 1:
                case 5:
                case 6:
                    permission = 2;
                    break;
                case 2:
                case 3:
                    permission = 1;
                    break;
                case 4:
                    permission = 4;
                    break;
            }
        }
        return permission;
    }

    /**
     * There is no null check here; Session.obtainNewRight calls it only when its session is
     * non-null.
     */
    private static int obtainNewRightImpl(DrmContentSession session, ComponentName name, int type) {
        int result = 0;
        result = session.obtainNewRight(type, name);
        return result;
    }

    private static void syncDrmTimeImpl(DrmContentSession session, ComponentName name) {
        if (session != null) {
            session.syncDrmTime(name);
        }
    }
}
