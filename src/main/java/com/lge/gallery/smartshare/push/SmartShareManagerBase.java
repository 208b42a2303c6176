/*
 * Pushes the gallery's current media item to an external renderer card obtained from a
 * LeccpManager system service, and keeps a three-state share icon and a centered progress spinner
 * in step with it. One static LeccpManager is shared by all instances; initializeSmartShare
 * registers a listener and builds the main-thread handler, and most operations do nothing until
 * isInitialized sees both. Play requests come from connection-wizard or video results through
 * playToSmartShare, which records the playing card and starts a delayed PushRendererTask whose
 * background play call sends the play action; listener callbacks later stop the renderer or clear
 * the spinner. Icon refreshes run in an UpdateCardTask and post MSG_CHANGE_ICON to the handler,
 * where the subclass repaints through updateIcon.
 */
package com.lge.gallery.smartshare.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryActivity;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.drm.DrmProcess;
import com.lge.gallery.smartshare.SmartShareConnectionWizardHelper;
import com.lge.gallery.smartshare.SmartShareHelper;
import com.lge.gallery.sys.MltHelper;
import com.lge.gallery.sys.ViewHelper;
import com.lge.gallery.ui.SynchronizedHandler;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LeccpInfo;
import com.lge.systemservice.core.LeccpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the icon repaint and the current media item; this class owns the card state,
 * the pending push task and the spinner.
 */
public abstract class SmartShareManagerBase {
    
    /**
     * Intent extra keys exchanged with the connection wizard and the video player; a card id equal
     * to RENDER_CARD_ID_LOCAL means play on the device itself instead of on a renderer.
     */
    public static final String KEY_RENDER_CARD_ID = "renderer_card_id";
    public static final String KEY_AUTO_CONNECT = "auto_connect";
    public static final String KEY_NO_DEVICE = "no_device";
    public static final String RENDER_CARD_ID_LOCAL = "local";

    private static final String TAG = "SmartShareManagerBase";
    private static final boolean DEBUG = true;
    
    /**
     * Values carried in arg1 of MSG_CHANGE_ICON and returned by getIconStatus: no card, at least
     * one card found, and cards found while in DMC mode.
     */
    public static final int ICON_STATUS_NO_CARD = 0;
    public static final int ICON_STATUS_CARD_EXIST = 1;
    public static final int ICON_STATUS_PLAYING = 2;
    
    /**
     * Handler message codes; they are acted on only by the handler built when the Leccp feature is
     * present.
     */
    private static final int MSG_CHANGE_ICON = 10;
    private static final int MSG_STOP_PROGRESS = 11;
    private static final int MSG_START_PROGRESS = 12;
    
    private GalleryActivity mActivity;
    private SmartShareHelper mSmartShareHelper;
    private SmartShareHelper.OnGoingNotifiactionManager mOnGoingNotiManager;
    /**
     * Static so the static helpers setIntentForVideoPlay, findPlayingCard and getCards can reach
     * it; assigned in initializeSmartShare and shared by every instance.
     */
    private static LeccpManager sManager;
    
    /**
     * Last status applied on the handler thread; compared with each new status to decide whether
     * the spinner must be toggled.
     */
    private int mIconStatus = ICON_STATUS_NO_CARD;
    /**
     * Path of the last item sent to the connection wizard, reused when the wizard is relaunched
     * after a failed request.
     */
    private String mFilePath = null;
    private Toast mToast = null;
    private Handler mMainHandler;
    /**
     * Written from background threads such as StartPushServiceTask and the listener, so it is read
     * and written only through the synchronized getPlayingCard and setPlayingCard.
     */
    private LeccpInfo.Card mPlayingCard;
    /**
     * Set from a connection-wizard result so the next StartPushServiceTask run skips its own
     * auto-play or clear step once; that run resets it to false.
     */
    private boolean mPlayRequestedOnActivityResult; 
    /**
     * Taken from the last wizard result; when false, a failed play response does not relaunch the
     * wizard.
     */
    private boolean mIsAutoConnected;
    /**
     * Request id returned for the last play action; onResponseAction reacts only to a response
     * carrying this id, and stop clears it.
     */
    private String mRequestedActionId;
    /**
     * Id of the media info sent in the last play request; compared with the id a card reports as
     * playing to stop the spinner and to decide auto-play on resume.
     */
    private String mRequestedMediaId;
    private ProgressBar mCenterProgress;
    private StartPushServiceTask mPushServiceTask;
    private UpdateCardTask mUpdateCardTask;
    private PushRendererTask mPushRendererTask;
    /**
     * Set by destory so spinner starts still queued on the handler are ignored afterwards.
     */
    private boolean mIsDestroy = false;
    /**
     * Adapter handed to the helper and the ongoing-notification manager so they can stop rendering
     * through this instance.
     */
    private StopManager mManager = new StopManager();
    
    /**
     * Forwards the helper's stop request to the outer stopRenderer, which itself does nothing
     * outside DMC mode.
     */
    private class StopManager implements SmartShareHelper.Manager {

        @Override
        public void stopRenderer() {
            SmartShareManagerBase.this.stopRenderer();
        }
    }
    
    /**
     * Reads the helper from the activity and registers the stop adapter with the notification
     * manager; Leccp is not touched here, so the instance stays uninitialized until
     * initializeSmartShare runs.
     */
    protected SmartShareManagerBase(GalleryActivity activity) {
        mActivity = activity;
        mSmartShareHelper = activity.getSmartShareHelper();
        mOnGoingNotiManager = mSmartShareHelper.getOnGoingManager();
        mOnGoingNotiManager.initializeSmartShareManager(mManager);
    }
    
    /**
     * Chooses the renderer the video player should use and stores it as an extra; returns false
     * without touching the intent when the static manager is missing. Example: cardId "" with no
     * card both connected and playing leaves cardId null, so the extra is set to "local".
     */
    public static boolean setIntentForVideoPlay(Activity activity, Intent intent, String cardId) {
        if (sManager == null) {
            if (DEBUG) Log.d(TAG, "[setIntentForVideoPlay] sManager is not initialized.");
            return false;
        }
            
        // An empty id is treated like a missing one, so the currently playing card, if any, is
        // picked instead.
        if (cardId == null || "".equals(cardId)) {
            LeccpInfo.Card card = findPlayingCard();
            if (card != null) {
                cardId = card.id;
            } else {
                cardId = null;
            }
        }
        
        // Reached when no id was given and no card is connected and playing, so playback stays on
        // the device.
        if (cardId == null) {
            cardId = RENDER_CARD_ID_LOCAL;
        }
        
        intent.putExtra(KEY_RENDER_CARD_ID, cardId);
        
        Log.i(TAG, "request video play with playerID(" + cardId + ")");
        return true;
    }

    /**
     * When the feature is absent a plain SynchronizedHandler is still created so later handler
     * calls have a target, yet isInitialized stays false because sManager is null.
     * refreshIconStatus calls this lazily when the instance is not yet initialized.
     */
    public void initializeSmartShare() {
        sManager = getLeccpManager(mActivity.getActivity().getApplicationContext());
        
        if (sManager == null) {
            if (DEBUG) Log.w(TAG, "[initializeSmartShare] Leccp is not provided.");
            mMainHandler = new SynchronizedHandler(mActivity.getGLRoot());
            return;
        }
        
        // Registering the listener routes card add, remove and action callbacks here; setManager
        // lets the helper stop the renderer through the adapter.
        sManager.register(mLeccpListener);
        if (DEBUG) Log.i(TAG, "[initializeSmartShare] Register mLeccpListener " + mLeccpListener.hashCode());
        mSmartShareHelper.setManager(mManager);
        
        // Runs on the GL root's thread. MSG_CHANGE_ICON stores the new status and, only when it
        // differs from the previous one, starts the spinner for PLAYING or stops it for any other
        // status; unknown codes throw AssertionError.
        mMainHandler = new SynchronizedHandler(mActivity.getGLRoot()) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case MSG_CHANGE_ICON: {
                    int status = msg.arg1;
                    
                    boolean isChanged = (mIconStatus != status) ? true : false;
                    mIconStatus = status;
                    /**
                     * Update center progress in here.
                     * Also it is good place to use "isChanged" variable.
                     */
                    if (isChanged) {
                        if (status == SmartShareManagerBase.ICON_STATUS_PLAYING) {
                            startPushcontrolProgressAnim();
                        } else {
                            stopPushcontrolProgressAnim();
                        }
                    }
                    // Called even when the status is unchanged, with the flag telling the subclass
                    // whether a real change happened.
                    updateIcon(isChanged);
                    break;
                }
                case MSG_STOP_PROGRESS:
                    stopPushcontrolProgressAnim();
                    break;
                case MSG_START_PROGRESS:
                    startPushcontrolProgressAnim();
                    break;
                default:
                    throw new AssertionError(msg.what);
                }
            }
        };
    }
    
    /**
     * Returns the cached manager when set; otherwise checks the system feature and fetches the
     * service through LGContext without storing it, leaving assignment to initializeSmartShare.
     * Returns null when the feature is absent.
     */
    public static synchronized LeccpManager getLeccpManager(Context context) {
        if (sManager != null) {
            return sManager;
        }
        
        if (!context.getPackageManager()
                .hasSystemFeature("com.lge.software.leccp")) {
            if (DEBUG) Log.d(TAG, "[getLeccpManager] Leccp is not provided.");
            return null;
        }

        LGContext mContext = new LGContext(context);
        return (LeccpManager) mContext.getLGSystemService("leccp");
    }
    
    /**
     * A handler without a manager is the state left by initializeSmartShare when the feature is
     * absent, which still counts as not initialized.
     */
    public boolean isInitialized() {
        return (sManager != null) && (mMainHandler != null);
    }
    
    /**
     * Clearing the card turns off ongoing-notification readiness and unlocks the home key only if
     * a card was set before; the helper's playing id is updated on every call. Returns true when
     * the reference changed, so setting the same Card object twice returns true and then false.
     */
    private synchronized boolean setPlayingCard(LeccpInfo.Card card) {
        if (card == null) {
            mOnGoingNotiManager.setReadyToOnGoingNoti(false);
            if (mPlayingCard != null) {
                setHomeKeyLockStatus(false);
            }
        }
        mSmartShareHelper.setPlayingCardId(card != null ? card.id : null);
        
        boolean isChanged = false;
        if (mPlayingCard != card) {
            mPlayingCard = card;
            isChanged = true;
        }
        
        return isChanged;
    }
    
    /**
     * Synchronized on the same monitor as setPlayingCard so background readers see the latest
     * card.
     */
    public synchronized LeccpInfo.Card getPlayingCard() {
        return mPlayingCard;
    }
    
    /**
     * Returns the first card, in getCards order, whose connection state is 3 and detail state is 1
     * (connected and playing); null when there are no cards or none matches. Static, so it works
     * before any instance is built.
     */
    public static LeccpInfo.Card findPlayingCard() {
        List<LeccpInfo.Card> cards = getCards();
        LeccpInfo.Card card = null;
        if (cards != null) {
            for (LeccpInfo.Card tempCard : cards) {
                if (DEBUG) Log.d(TAG, "[findPlayingCard] card ("+ tempCard.name
                        + ") connection state : " + tempCard.connectionState 
                        + ", detailState : " + tempCard.detailState);
            
                // connected and playing
                if ((tempCard.connectionState == 3)
                        && (tempCard.detailState == 1)) {
                    card = tempCard;
                    break;
                }
            }
        }
        return card;
    }
    
    /**
     * Returns null while uninitialized instead of asking the manager.
     */
    private LeccpInfo.Card getCard(String cardId) {
        return !isInitialized() ? null : sManager.getCard(cardId);
    }
    
    /**
     * Merges the cards from two type queries, dropping entries from the screenCastingCards list
     * whose deviceType is 18. Returns null rather than an empty list, for example when dlnaCards
     * is empty and the only screenCastingCards entry has deviceType 18.
     */
    private synchronized static List<LeccpInfo.Card> getCards() {
        if (sManager == null) {
            return null;
        }
        
        // Each query passes a one-element array with a single type code; StartPushServiceTask
        // starts discovery for the same two codes.
        List<LeccpInfo.Card> dlnaCards = sManager.getCards(new int[]{8});
        List<LeccpInfo.Card> screenCastingCards = sManager.getCards(new int[]{10});
        if (dlnaCards == null && screenCastingCards == null) {
            if (DEBUG) Log.d(TAG, "[getCards] There is no card.");
            return null;
        }
        List<LeccpInfo.Card> cards = new ArrayList<LeccpInfo.Card>();
        if (dlnaCards != null && !dlnaCards.isEmpty()) {
            cards.addAll(dlnaCards);
        }
        if (screenCastingCards != null && !screenCastingCards.isEmpty()) {
            for (LeccpInfo.Card card : screenCastingCards) {
                if (card.deviceType != 18) {
                    cards.add(card);
                }
            }
        }
        
        // Callers test for null; returning null here keeps an empty merge from reading as cards
        // found.
        if (cards.isEmpty()) {
            cards = null;
        }
        
        return cards;
    }
    
    /**
     * updateIcon runs on the handler thread after each MSG_CHANGE_ICON; getCurrentMediaItem
     * supplies the item for auto-play and for activity results.
     */
    protected abstract void updateIcon(boolean isChanged);
    protected abstract MediaItem getCurrentMediaItem();
    protected abstract boolean isActiveState();
    protected abstract Menu getMenu();

    // Receives card and action events from Leccp.
    private LeccpManager.LeccpListener mLeccpListener = new LeccpManager.LeccpListener() {

        // An added card only triggers an icon refresh; play is not started here.
        @Override
        public void onCardAdded(LeccpInfo.Card card) {
            if (DEBUG) Log.d(TAG, "[onCardAdded] Card(" + (card == null ? "null" : card.name)
                    + ") is added.");
            requestUpdateCard();
        }

        // Removing the playing card stops rendering, which also refreshes the icon in DMC mode;
        // removing another card only refreshes. A null id is ignored.
        @Override
        public void onCardRemoved(String cardId) {
            if (DEBUG) Log.d(TAG, "[onCardRemoved] Card(" + cardId + ") is removed.");
            if (cardId != null) {
                LeccpInfo.Card playingCard = getPlayingCard();
                if ((playingCard != null) && playingCard.id.equals(cardId)) {
                    stopRenderer();
                } else {
                    requestUpdateCard();
                }
            }
        }
        
        // Responses whose id differs from the last play request, including those to stop requests
        // whose ids are not kept, are ignored; a failed matching response stops rendering, shows a
        // message and may relaunch the wizard.
        @Override
        public void onResponseAction(String requestId, String cardId, boolean result,
                int errorReason) {
            if (DEBUG) Log.d(TAG, "[onResponseAction] id : " + cardId + ", request : " + requestId 
                    + ", last request : " + mRequestedActionId
                    + ", result : " + result 
                    + ", reason : " + logForResponseErrorReason(errorReason));
            
            if (mRequestedActionId != null
                    && mRequestedActionId.equals(requestId)) {
                if (!result) {
                    stopRenderer();
                    processFailedRequest(cardId, errorReason);
                }
            }
        }

        // Only action type 0 (play) is forwarded; other types are dropped.
        @Override
        public void onCardActionUpdated(String cardId, LeccpInfo.Action action) {
            switch (action.type) {
                case 0: // play action
                    onCardPlayActionUpdated(cardId, action);
                    break;
                
                default :
                    break;
            }
        }
    };
    
    /**
     * Shows the reason-specific message and then gives the wizard a chance to reconnect.
     */
    private void processFailedRequest(String cardId, int reason) {
        if (DEBUG) {
            Log.d(TAG, "[processFailedRequest] Request failed du to error code : " + reason
                    + ", card (" + cardId + ").");
        }
        
        createToast(mActivity.getActivity().getString(getRequestFailMessageId(reason)));
        
        restartConnectionWizardIfNeeded();
    }
    
    /**
     * Reasons -5 and -7 map to the not-supported-file message; every other reason, unknown ones
     * included, falls back to the no-network message. Example: reason -4 yields the no-network
     * string.
     */
    private int getRequestFailMessageId(int reason) {
        int resId = R.string.sp_no_network_connection_available_NORMAL;
        switch (reason) {
        case -5: // invalid content
        case -7: // not supported action
            resId = R.string.sp_cannot_play_not_supported_file_PrDdefault;
            break;
        default:
            break;
        }
        return resId;
    }
    
    /**
     * Only after an auto-connected wizard result. When reached from onResponseAction, stopRenderer
     * has cleared the card in DMC mode, and outside it the local id is used anyway, so the wizard
     * opens with "local"; unlike the menu path it passes false for both flags.
     */
    private void restartConnectionWizardIfNeeded() {
        if (!mIsAutoConnected) {
            if (DEBUG) Log.d(TAG, "[restartConnectionWizardIfNeeded] mIsAutoConnected is not set.");
            return;
        }
        
        LeccpInfo.Card playingCard = getPlayingCard();
        
        String cardId = RENDER_CARD_ID_LOCAL;
        if (isDmcMode() && playingCard != null) {
            cardId = playingCard.id;
        }
        
        SmartShareConnectionWizardHelper.startConnectionWizardActivityForResult(
                mActivity.getActivity(), mFilePath, cardId, false, false);
    }
    
    /**
     * Updates from cards other than the playing one are ignored. A stop with reason 0 or 1 (none
     * or finished) keeps the card and shows nothing; other stop reasons stop rendering and toast
     * by reason. In the playing state the spinner stops only when the reported media id equals the
     * last requested one.
     */
    private void onCardPlayActionUpdated(String cardId, LeccpInfo.Action action) {
        LeccpInfo.Card card = getPlayingCard();
        if (card == null || !card.id.equals(cardId)) {
            return;
        }
        int state = action.playAction.state;
        int stopReason = action.playAction.stopReason;
        
        if (state == 0) { // stopped
            if (DEBUG) {
                Log.d(TAG, "[onCardPlayActionUpdated] Current card is stopped. id : " + cardId
                        + ", stop reason : " + logForStopReason(stopReason));
            }
            // none or finished
            if (stopReason == 0
                    || stopReason == 1) {
                return;
            }
            stopRenderer();
            if (stopReason == 3) { // interrupted
                // The card was captured before stopRenderer cleared the playing card, so its name
                // is still available for the message.
                createToast(String.format(mActivity.getActivity()
                        .getString(R.string.sp_ssb_deviceDisconn_NORMAL), card.name));
            } else if (stopReason == 4 // error
                    || stopReason == 2) { // canceled
                createToast(mActivity.getActivity().getString(R.string.sp_ssp_rendererNotSupICS_NORMAL));
            }
        } else if (state == 2) { // playing
            String playingMediaId = null;
            if (action.playAction.mediaInfo != null) {
                playingMediaId = action.playAction.mediaInfo.getId();
            }
            if (DEBUG) {
                Log.d(TAG, "[onCardPlayActionUpdated] state is playing.  playing media id : "
                        + playingMediaId + ", last requested media id : " + mRequestedMediaId);
            }
            if (playingMediaId != null && playingMediaId.equals(mRequestedMediaId)) {
                requestStopProgress();
            }
        }
    }

    /**
     * Returns the request id from the manager; play stores it for response matching, while stop
     * only logs it.
     */
    private String requestAction(LeccpInfo.Card card, LeccpInfo.ActionRequest action) {
        if (!isInitialized()) {
            if (DEBUG) Log.d(TAG, "[requestAction] ignore action ["+action.actionType
                    + "]. because Leccp manager is not provided.");
        }
        
        String requestId = sManager.requestAction(card.id, action);

        return requestId;
    }
    private LeccpInfo.MediaInfo generateMediaInfo(MediaItem item) {
        Uri uri = item.getContentUri();
        LeccpInfo.MediaInfo mediaInfo = new LeccpInfo.MediaInfo(uri);
        // Handle video as image.
        if (item.getMediaType() == 4) {
            if (DEBUG) Log.d(TAG, "[generateMediaInfo] Requested item is video. add image/*");
            mediaInfo.setMediaType(2);
            mediaInfo.setMimeType("image/*");
        }
        return mediaInfo;
    }

    /**
     * Runs on the PushRendererTask background thread. Records the action and media ids so later
     * callbacks can be matched, then queues the spinner start and marks the ongoing notification
     * ready.
     */
    private void play(String playerId, MediaItem item) {
        if (!isInitialized()) {
            return;
        }
        
        LeccpInfo.Card card = sManager.getCard(playerId);
        LeccpInfo.ActionRequest.PlayRequest request = new LeccpInfo.ActionRequest.PlayRequest();
        request.setPlayActionType(0); // play
        LeccpInfo.MediaInfo mediaInfo = generateMediaInfo(item);
        
        request.addMediaInfo(mediaInfo);
        
        mRequestedActionId = requestAction(card, request.getActionRequest());
        // The id comes from the same MediaInfo sent in the request, so it can match the id the
        // card later reports in its play action.
        mRequestedMediaId = mediaInfo.getId();

        if (DEBUG) Log.d(TAG, "[play] play action requested. card : " + card.name
                + ", file : " + item.getFilePath() + ", item : " + item
                + ", requested action id : " + mRequestedActionId
                + ", requested info id : " + mRequestedMediaId);
        requestStartProgress();
        setReadyToOnGoingNotiIfNeeded();
        // MLT logging
        MltHelper.sendMltLog(
                mActivity.getActivity(), MltHelper.Feature.SINGLE_OPERATIONS, "Send to DMR");
    }
    
    /**
     * Sends a stop for the playing card and does nothing if none is set. Clearing both ids makes
     * later responses and play updates for the old request be ignored, and lets
     * needAutoPlayOnResume report true in DMC mode.
     */
    private void stop() {
        LeccpInfo.Card card = getPlayingCard();
        
        if (card == null) {
            if (DEBUG) Log.d(TAG, "[play] null object Card : " + card);
            return;
        }
        
        LeccpInfo.ActionRequest.PlayRequest request = new LeccpInfo.ActionRequest.PlayRequest();
        request.setPlayActionType(1); // stop
        String ignoreActionId = requestAction(card, request.getActionRequest());
        
        if (DEBUG) Log.d(TAG, "[stop] stop requested. requested card : " + card.name
                + ", Ignore action id (" + ignoreActionId + ")");
        
        //Remove Requested Action Id here
        mRequestedActionId = null;
        mRequestedMediaId = null;
    }
    
    /**
     * Acts only when the notification manager reports that the home key must be controlled.
     */
    private void setHomeKeyLockStatus(boolean bState) {
        if (mOnGoingNotiManager.needToControlHomeKey()) {
            ViewHelper.setHomeKeyLockStatus(mActivity.getActivity(), bState);
        }
    }
    
    /**
     * False outside DMC mode; true when nothing was requested yet; otherwise true only when the
     * first playing media found across cards has the last requested id. Example: requested id "a"
     * while a card reports "b" gives false, since other content replaced ours.
     */
    private boolean needAutoPlayOnResume() {
        
        boolean needToPlay = false;
        if (!isDmcMode()) {
            if (DEBUG) Log.d(TAG, "[needAutoPlayOnResume] Not in Dmc mode. no need to play.");
        } else if (mRequestedMediaId == null) {
            if (DEBUG) Log.d(TAG, "[needAutoPlayOnResume] mRequestedMediaId is null. Need auto play.");
            needToPlay = true;
        } else {
            String globalMediaId = getGlobalPlayingMediaId();
            if (globalMediaId != null && globalMediaId.equals(mRequestedMediaId)) {
                if (DEBUG) Log.d(TAG, "[needAutoPlayOnResume] Need auto play." 
                        + " my media id : " + mRequestedMediaId
                        + ", global media id : " + globalMediaId);
                needToPlay = true;
            } else {
                if (DEBUG) Log.d(TAG, "[needAutoPlayOnResume] my media id : "
                        + mRequestedMediaId
                        + ", global media id : " + globalMediaId
                        + " no need to play.");
            }
        }
        
        return needToPlay;
    }
    
    /**
     * Stops the discovery that StartPushServiceTask started and unlocks the home key while the
     * ongoing notification is ready.
     */
    public void pause() {
        if (isInitialized()) {
            sManager.stopActiveWifiDiscovery();
            
            if (mOnGoingNotiManager.isReadToOnGoingNotification()) {
                setHomeKeyLockStatus(false);
            }
        }
    }
    
    /**
     * Counterpart of pause: removes the ongoing notification and locks the home key again when the
     * notification is ready.
     */
    public void resume() {
        if (isInitialized()) {
            mOnGoingNotiManager.removeNotification(mActivity.getActivity(), true);

            if (mOnGoingNotiManager.isReadToOnGoingNotification()) {
                setHomeKeyLockStatus(true);
            }
        }
    }
    
    /**
     * Does nothing when uninitialized; otherwise the discovery and the resume-time play decision
     * run on a separate thread.
     */
    public void startPushService() {
        if (isInitialized()) {
            StartPushServiceTask startPushTask = mPushServiceTask;
            if (startPushTask == null) {
                startPushTask = new StartPushServiceTask();
            }
            startPushTask.start();
        }
        
    }

    /**
     * Starts discovery, then, unless a wizard result already handled play, either replays the
     * current item or cancels any pending push and clears the playing card. The flag is reset
     * afterwards, so only the first run after a wizard result skips, and the icon is refreshed
     * last.
     */
    public class StartPushServiceTask extends Thread {

        @Override
        public void run() {
            sManager.startActiveWifiDiscovery(new int[] {8, 10});
            
            if(!mPlayRequestedOnActivityResult) {
                if (needAutoPlayOnResume()) {
                    playToSmartShare(getCurrentMediaItem());
                } else {
                    cancelTask();
                    setPlayingCard(null);
                }
            }
            mPlayRequestedOnActivityResult = false;
            requestUpdateCard();
        }
    }
    
    /**
     * Does nothing when uninitialized. mIsDestroy is set first so queued spinner starts are
     * ignored; the static manager stays assigned after the listener is unregistered.
     */
    public void destory() {
        if (isInitialized()) {
            mIsDestroy = true;
            sManager.unregister(mLeccpListener);
            if (DEBUG) Log.d(TAG, "[initializeSmartShare] Unregister mLeccpListener " + mLeccpListener.hashCode());

            mOnGoingNotiManager.removeNotification(mActivity.getActivity());
            setHomeKeyLockStatus(false);
            removePushcontrolProgressAnim();
        }
    }
    
    /**
     * DMC mode requires an initialized instance and the helper's playing mode.
     */
    public boolean isDmcMode() {
        return isInitialized() && mSmartShareHelper.isPlayingMode();
    }

    public boolean onSmartShareSelected(MediaItem item) {
        return onSmartShareSelected(item, false);
    }
    
    /**
     * Returns false when uninitialized or for a null item; otherwise remembers the path and opens
     * the wizard, whose result returns through onStateResultFromConnectionWizard.
     */
    public boolean onSmartShareSelected(MediaItem item, boolean isOveflow) {
        if (!isInitialized() || item == null) {
            return false;
        }
        MltHelper.sendMltMenuLog(
                mActivity.getActivity(), MltHelper.Feature.DETAILVIEW_OVERFLOW, R.id.action_smartshare);
        mFilePath = item.getFilePath();
        createSelectRendererPopup(isOveflow);
        return true;
    }
    
    /**
     * A null intent, or a null, empty or local card id, stops rendering; any other id pushes the
     * current item without forcing, so the same card and unchanged item do not restart a running
     * task.
     */
    public void onStateResultFromVideo(Intent data) {
        if (data == null) {
            if (DEBUG) Log.d(TAG, "[onStateResultFromVideo] return intent null.");
            stopRenderer();
        }
        if (data != null) {
            String cardId = data.getStringExtra(KEY_RENDER_CARD_ID);
            if (DEBUG) Log.d(TAG, "[onStateResultFromVideo] cardId : " + cardId);

            if (cardId == null || cardId.equals(RENDER_CARD_ID_LOCAL) || cardId.equals("")) {
                stopRenderer();
            } else {
                playToSmartShare(cardId, getCurrentMediaItem());
            }
        }
    }
    
    /**
     * A cancel or null intent sets the flag so the next StartPushServiceTask neither auto-plays
     * nor clears the card. A local id stops rendering; otherwise the flag takes the play result,
     * so a refused play (for example a null card id) lets the next run decide.
     */
    public void onStateResultFromConnectionWizard(int result, Intent data) {
        if (data == null || result == Activity.RESULT_CANCELED) {
            if (DEBUG) Log.d(TAG, "[ResultFromConnectionWizard] result : " + result
                    + ", intent : " + data);
            mPlayRequestedOnActivityResult = true;
        } else {
            String cardId = data.getStringExtra(KEY_RENDER_CARD_ID);
            mIsAutoConnected = data.getBooleanExtra(KEY_AUTO_CONNECT, false);
            if (DEBUG) {
                Log.d(TAG, "[ResultFromConnectionWizard] cardId : " + cardId 
                    + ", mIsAutoConnected : " + mIsAutoConnected);
            }
            if (RENDER_CARD_ID_LOCAL.equals(cardId)) {
                stopRenderer();
            } else { 
                mPlayRequestedOnActivityResult = playToSmartShare(cardId, getCurrentMediaItem());
            }
        }
    }
    
    /**
     * Posts to the UI thread and reuses one Toast, replacing its text, so a new message replaces
     * one still showing.
     */
    private void createToast(final String str){
        if(DEBUG) Log.i(TAG, "[creatToast] "+ str);
        mActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(mToast == null){
                    mToast = Toast.makeText(mActivity.getActivity(), str, Toast.LENGTH_SHORT);
                }
                else{
                    mToast.setText(str);
                }
                mToast.show();
            }
        });
    }
    
    /**
     * Preselects the playing card in the wizard when in DMC mode, else the local device; true
     * marks this as the menu path.
     */
    private void createSelectRendererPopup(boolean isOveflow) {
        LeccpInfo.Card card = getPlayingCard();
        String cardId = RENDER_CARD_ID_LOCAL;
        if (isDmcMode() && card != null) {
            cardId = card.id;
        }
        
        SmartShareConnectionWizardHelper.startConnectionWizardActivityForResult(
                mActivity.getActivity(), mFilePath, cardId, true, isOveflow);
    }
    
    /**
     * Removing both queued codes before sending leaves only the newest request pending: a stop
     * queued before this start is dropped, and the start runs.
     */
    private void requestStartProgress() {
        mMainHandler.removeMessages(MSG_STOP_PROGRESS);
        mMainHandler.removeMessages(MSG_START_PROGRESS);
        
        mMainHandler.sendEmptyMessage(MSG_START_PROGRESS);
    }
    
    /**
     * Runs on the handler thread and ignores calls after destory. Any existing spinner is removed
     * first so at most one large ProgressBar is centered in main_layout.
     */
    private synchronized void startPushcontrolProgressAnim() {
        if (mIsDestroy) {
            if (DEBUG) Log.d(TAG, "ignore startPushcontrolProgressAnim");
            return;
        }
        stopPushcontrolProgressAnim();
        
        Activity activity = mActivity.getActivity();
        ProgressBar progressBar = new ProgressBar(mActivity.getActivity(), null,
                android.R.attr.progressBarStyleLarge);

        Log.d(TAG, "startPushcontrolProgressAnim, " + mCenterProgress);

        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressBar, layoutParams);
        progressBar.setVisibility(View.VISIBLE);

        mCenterProgress = progressBar;
    }

    /**
     * Mirrors requestStartProgress, so a start still queued is dropped in favour of this stop.
     */
    private void requestStopProgress() {
        mMainHandler.removeMessages(MSG_START_PROGRESS);
        mMainHandler.removeMessages(MSG_STOP_PROGRESS);
        
        mMainHandler.sendEmptyMessage(MSG_STOP_PROGRESS);
    }
    
    /**
     * Also drops queued start and stop messages. The field is cleared before the view is removed,
     * and a missing layout leaves the view in place.
     */
    private synchronized void stopPushcontrolProgressAnim() {
        mMainHandler.removeMessages(MSG_START_PROGRESS);
        mMainHandler.removeMessages(MSG_STOP_PROGRESS);
        
        Log.d(TAG, "stopPushcontrolProgressAnim");

        ProgressBar progressBar = mCenterProgress;
        if (progressBar != null) {
            mCenterProgress = null;
            RelativeLayout layout = (RelativeLayout) ((Activity) mActivity)
                    .findViewById(R.id.main_layout);
            if (layout != null) {
                layout.removeView(progressBar);
            }
        }
    }
    
    /**
     * Used on destroy: pending icon messages are dropped too, so no later status change can
     * restart the spinner.
     */
    private void removePushcontrolProgressAnim() {
        mMainHandler.removeMessages(MSG_CHANGE_ICON);
        stopPushcontrolProgressAnim();
    }
    
    /**
     * Card id and item pair that startTask compares against the running task.
     */
    private class RendererMessageParamClass {
        String mCardId;
        MediaItem mPhoto;
        public RendererMessageParamClass(String cardId, MediaItem photo) {
            mCardId = cardId;
            mPhoto = photo;
        }
    }
    
    /**
     * A null param is ignored. A new task starts when forced, when none exists, or when the
     * current one targets another card, another item instance or a changed data version; the old
     * task is cancelled with interruption. Example: same card, same item, same version, not forced
     * starts nothing.
     */
    private void startTask(RendererMessageParamClass param, boolean force) {
        if (param == null) {
            return;
        }
        
        if (DEBUG) Log.i(TAG, "[startTask] force : " + force);
        PushRendererTask task = mPushRendererTask;
        if (force || (task == null || task.needToRequestRender(param))) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
            mPushRendererTask = new PushRendererTask(param.mCardId, param.mPhoto);
            mPushRendererTask.execute();
        }
    }
    
    /**
     * The field is cleared before cancelling so the next startTask creates a fresh task.
     */
    private void cancelTask() {
    	PushRendererTask task = mPushRendererTask;
        mPushRendererTask = null;
        if (task != null) {
            if (DEBUG) Log.d(TAG, "cancel Task called.");
            task.cancel(true);
        }
    }
    

    
    /**
     * Waits 300 ms before sending play, so a quick series of requests cancels earlier tasks before
     * they send anything; cancel(true) interrupts the sleep.
     */
    public class PushRendererTask extends AsyncTask<String, Integer, Integer> {
        private final int REQUEST_DELAY = 300;
        private String mCardId = null;
        private MediaItem mRendererPhoto;
        /**
         * Data version captured at construction, 0 for a null item, so later edits to the same
         * item count as a new request.
         */
        private long mMediaItemVersion;
        
        public PushRendererTask(String cardId, MediaItem photo) {
            mCardId = cardId;
            mRendererPhoto = photo;
            mMediaItemVersion = photo != null ? photo.getDataVersion() : 0;
        }
        
        /**
         * False for an incomplete param; true when the card id differs, the item is another
         * instance, or its data version changed since this task was created.
         */
        boolean needToRequestRender(RendererMessageParamClass param) {
            if (param == null || param.mCardId == null || param.mPhoto == null) {
                return false;
            }
            String cardId = param.mCardId;
            MediaItem photo = param.mPhoto;
            boolean isNeed = false;
            if (!cardId.equals(mCardId)) {
                isNeed = true;
            } else if (photo != mRendererPhoto 
                    || photo.getDataVersion() != mMediaItemVersion) {
                isNeed = true;
            }
            
            return isNeed;
        }

        /**
         * Cancellation is checked before and after the sleep; an interrupt during the sleep ends
         * quietly, other throwables are logged and not rethrown, and 0 is returned in every case.
         */
        @Override
        protected Integer doInBackground(String... params) {
            try {
                long startTime = System.currentTimeMillis();
                if (isCancelled()) {
                    return 0;
                }
                    
                Thread.sleep(REQUEST_DELAY);
                if (isCancelled()) {
                    return 0;
                }
                    
                play(mCardId, mRendererPhoto);
                long endTime = System.currentTimeMillis();
                long elapsedTime = (endTime - startTime);
                if (DEBUG) Log.d(TAG, "start smartshare elapsed : " + elapsedTime + " msec");
            } catch (InterruptedException e) {
                // cancelled while waiting
            } catch (Throwable th) {
                Log.w(TAG, "fail to start smartshare", th);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) { // if calling cancel(),
                                                         // will not call
                                                         // onPostExecute()
            delayTime(0);
        }

        /**
         * Spins reading the clock until ms milliseconds have passed; with 0, as onPostExecute
         * passes, the loop reads the clock once and exits.
         */
        private void delayTime(int ms) {
            long saveTime = System.currentTimeMillis();
            long currTime = 0;
            while (currTime - saveTime < ms) {
                currTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Does nothing outside DMC mode. The pending push is cancelled before the stop is sent, so a
     * task still in its delay sends no play; clearing the card then unlocks the home key and the
     * icon is refreshed.
     */
    public void stopRenderer() {
        if (isDmcMode()) {
            requestStopProgress();
            cancelTask();
            stop();
            setPlayingCard(null);
            requestUpdateCard();
        }
    }
    
    /**
     * Unlike stopRenderer, the playing card is kept and pending icon updates are dropped; since
     * stop clears the requested media id, needAutoPlayOnResume later returns true while DMC mode
     * holds.
     */
    public void stopAndRememberRenderer() {
        if (!isDmcMode())  {
            if (DEBUG) Log.d(TAG, "[stopAndRemeberRenderer] card is not playing. ignore stop request.");
            return;
        }
        
        requestStopProgress();
        cancelTask();
        stop();
        cancelUpdateCard();
    }
    
    /**
     * Resends to the helper's last played card; false outside DMC mode, for a null item or when
     * that card is gone. Skipped when the card already plays the same content URI under our last
     * requested id; otherwise the task is forced.
     */
    public boolean playToSmartShare(MediaItem photo) {
        if (!isDmcMode() || photo == null) {
            if (DEBUG) Log.d(TAG, "[playToSmartShare(MediaItem)] Playing mode : " + isDmcMode()
                    + ", photo : " + photo);
            return false;
        }
        
        String cardId = mSmartShareHelper.getLastPlayedCardId();
        LeccpInfo.Card card = getCard(cardId);
        if (card == null) {
            if (DEBUG) Log.d(TAG, "[playToSmartShare(MediaItem)] previous card is null.");
            return false;
        }
        
        LeccpInfo.MediaInfo playingMediaInfo = getPlayingMedia(card);
        Uri playingUri = null; 
        if (playingMediaInfo != null) {
            playingUri = playingMediaInfo.getUri();
        }
        String playingMediaId = null;
        if (playingMediaInfo != null) {
            playingMediaId = playingMediaInfo.getId();
        }
        if (playingUri != null  && playingUri.equals(photo.getContentUri())) {
            if (playingMediaId != null  && playingMediaId.equals(mRequestedMediaId)) {
                if (DEBUG) Log.d(TAG, "[playToSmartShare(MediaItem)] request same content uri "
                        + playingUri + " and same requested Id " + playingMediaId);
                return false;
            }
        }

        if(DEBUG) Log.i(TAG, "playToSmartShare(MediaItem)");
        return playToSmartShare(card, photo, true);
    }

    private boolean playToSmartShare(String cardId, MediaItem photo) {
        if(DEBUG) Log.i(TAG, "playToSmartShare(String, MediaItem)");
        return playToSmartShare(cardId != null ? getCard(cardId) : null, photo, false);
    }
    
    /**
     * Rejects a missing card or item, an unsupported source, or a protected item, which shows its
     * own toast. Play is forced when no card was playing or the card changes; for example, moving
     * the same item from card A to B forces a new task. Returns true even when startTask starts
     * nothing.
     */
    private boolean playToSmartShare(LeccpInfo.Card card, MediaItem photo, boolean force) {
        if (!isInitialized()) {
            return false;
        }
        
        if (card == null || photo == null || !isAllowedSourceType(photo) || showProtectionToast(photo)) {
            if (DEBUG) Log.d(TAG, "[playToSmartShare] cannot play card : " + card
                    + ", item : " + photo + ", force : " + force);
            return false;
        }
            
        LeccpInfo.Card currentCard = getPlayingCard();
        
        RendererMessageParamClass param = new RendererMessageParamClass(card.id, photo);
        
        if (DEBUG) {
            Log.i(TAG, "[playToSmartShare] current : " + (currentCard != null ? currentCard.name : null) 
                + " requested card name : " + (card != null ? card.name : null) 
                + ", connection status : " + logForConnectionStatus(card.connectionState)
                + ", detail status " + logForDetailStatus(card.detailState)
                + ", photo : " + photo
                + ", force : " + force);
        }
        
        // The card is recorded before the delayed task runs, so listener callbacks during the
        // delay already match it.
        setPlayingCard(card);
        
        requestUpdateCard();

        if (currentCard == null || !card.id.equals(currentCard.id)) {
            force = true;
        } 
        startTask(param, force);
        
        return true;
    }
    
    /**
     * Accepts source types 0, 7 and 3; null and every other type are refused.
     */
    public static boolean isAllowedSourceType(MediaSet item) {
        if(item == null){
            return false;
        }
        int sourceType = item.getSourceType();
        if(sourceType == 0 ||
                sourceType == 7 ||
                sourceType == 3){
            return true;
        }
        if (DEBUG) Log.d(TAG, "[isAllowedSourceType] Not allowed. set type : " + sourceType);
        return false;
    }
    
    /**
     * Same source types as the MediaSet variant, plus bit 1 of the supported operations must be
     * set. Example: source type 0 with operations 0 is refused.
     */
    public static boolean isAllowedSourceType(MediaItem item) {
        if(item == null){
            return false;
        }
        int sourceType = item.getSourceType();
        int supportedOperations = item.getLGESupportedOperations();
        if((supportedOperations & 1) != 0 &&
                (sourceType == 0 ||
                sourceType == 7 ||
                sourceType == 3)){
            return true;
        }
        if (DEBUG) {
            Log.d(TAG, "[isAllowedSourceType] Not allowed. source type : " + sourceType 
                    + ", supportedOperations : " + supportedOperations);
        }
        return false;
    }
    
    /**
     * Returns true, after toasting, when the item must not be pushed: protection type 1 (DRM) when
     * DrmProcess reports action 1 unsupported, and type 2 in every case. Type 0, other types and
     * null return false.
     */
    private boolean showProtectionToast(MediaItem item) {
        boolean showToast = false;
        int toastResId = -1;
        if (item != null) {
            int protectionType = item.getProtectionType();
            if (protectionType != 0) {
                switch(protectionType) {
                    case 1: // DRM attached
                        if (!DrmProcess.isSupportedDrmAction(mActivity.getAndroidContext(),
                                item.getFilePath(), 1)) {
                            toastResId = R.string.sp_protected_file_distribution_not_allowed_NORMAL;
                        }
                        break;
                    case 2: // internal distribution only
                        toastResId = R.string.sp_protected_not_operation_NORMAL;
                        break;
                    default:
                        break;
                }
                
                if (DEBUG) Log.d(TAG, "[showProtectionToast] protection type : " + protectionType);
                if (toastResId != -1) {
                    showToast = true;
                    createToast(mActivity.getActivity().getResources().getString(toastResId));
                }
            }
        }
        return showToast;
    }
    
    /**
     * Readiness is set only in DMC mode; play calls this after queueing its request.
     */
    public void setReadyToOnGoingNotiIfNeeded() {
        if (isDmcMode() && mOnGoingNotiManager != null) {
            mOnGoingNotiManager.setReadyToOnGoingNoti(true);
        }
    }
    
    /**
     * Creates the notification before starting the home activity.
     */
    public void startOnGogingNitification(Activity activity) {
        if(mOnGoingNotiManager != null) {
            mOnGoingNotiManager.createNotification();
            mOnGoingNotiManager.startHomeActivity(activity);
        }
    }
    
    /**
     * Drops any queued icon message and cancels a running refresh, so the current icon stays as it
     * is.
     */
    private void cancelUpdateCard() {
        mMainHandler.removeMessages(MSG_CHANGE_ICON);
        UpdateCardTask task = mUpdateCardTask;
        mUpdateCardTask = null;
        if (task != null) {
            if (DEBUG) Log.d(TAG, "cancel update card Task called.");
            task.cancel(true);
        }
    }

    /**
     * Each call cancels the previous refresh and starts a new one, keeping the field pointed at
     * the newest task.
     */
    public void requestUpdateCard() {
        UpdateCardTask task = mUpdateCardTask;

        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = new UpdateCardTask();
        mUpdateCardTask = task;
        task.execute();
    }
    
    /**
     * The card queries in refreshIconStatus run off the main thread; the result reaches the UI
     * through the handler.
     */
    public class UpdateCardTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            refreshIconStatus();
            return 0;
        }
    }

    public int getIconStatus() {
        return mIconStatus;
    }
    
    /**
     * Initializes lazily and drops a queued icon message so the newest status wins. No cards gives
     * NO_CARD even in DMC mode; cards with DMC mode give PLAYING; cards otherwise give CARD_EXIST.
     */
    private void refreshIconStatus() {
        int status = ICON_STATUS_NO_CARD;
        if (!isInitialized()) {
            initializeSmartShare();
        }
        mMainHandler.removeMessages(MSG_CHANGE_ICON);
        
        List<LeccpInfo.Card> cards = getCards();
        if (cards == null || cards.isEmpty()) {
            if (DEBUG) Log.d(TAG, "[refreshIconStatus] cards is null or empty.");
        } else {
            status = ICON_STATUS_CARD_EXIST;
            
            if (isDmcMode()) {
                status = ICON_STATUS_PLAYING;
                if (DEBUG) Log.d(TAG, "[refreshIconStatus] Dmc mode.");
                
            } else {
                if (DEBUG) {
                    for (LeccpInfo.Card card : cards) {
                        Log.d(TAG, "[refreshIconStatus] card + " + card.name
                                + ", status : " + logForConnectionStatus(card.connectionState));
                    }
                }
            }
        }
        
        Message msg = Message.obtain();
        msg.what = MSG_CHANGE_ICON;
        msg.arg1 = status;
        mMainHandler.sendMessage(msg);
    }
    
    // Returns the media info of the card's playing play action, or null.
    private LeccpInfo.MediaInfo getPlayingMedia(LeccpInfo.Card card) {
        
        // Scans the card's actions for the first play action in state 2 (playing) with media info;
        // playing actions without media info are skipped.
        if (card == null || card.actions == null || card.actions.isEmpty()) {
            return null;
        }
        
        List<LeccpInfo.Action> actions = card.actions;
        
        LeccpInfo.MediaInfo mediaInfo = null;
        for (LeccpInfo.Action action : actions) {
            if (action.type == 0 && action.playAction != null) { // play action
                int state = action.playAction.state;
                if (state == 2) { // playing
                    mediaInfo = action.playAction.mediaInfo;
                    if (mediaInfo == null) {
                        if (DEBUG) Log.d(TAG, "[getPlayingMedia] Media info is null. card : " + card.name);
                        continue;
                    }
                    break;
                }
            }
        }

        return mediaInfo;
    }
    
    /**
     * Uses the first card, in getCards order, that reports playing media; null when none does.
     */
    private String getGlobalPlayingMediaId() {
        List<LeccpInfo.Card> cards = getCards();
        LeccpInfo.MediaInfo playingMediaInfo = null;
        if (cards != null && !cards.isEmpty()) {
            for (LeccpInfo.Card card : cards) {
                playingMediaInfo = getPlayingMedia(card);
                if (playingMediaInfo != null) {
                    break;
                }
            }
        }
        
        String playingMediaId = null;
        if (playingMediaInfo != null) {
            playingMediaId = playingMediaInfo.getId();
        }
        
        return playingMediaId;
    }
    
    /**
     * Log-only names for response error codes; an unknown code yields a message containing the
     * value.
     */
    private String logForResponseErrorReason(int reason) {
        String logString = "";
        switch (reason) {
        case -2:
            logString = "ACTION_REASON_NOT_FOUND";
            break;
        case -1:
            logString = "ACTION_REASON_UNKNOWN";
            break;
        case 0:
            logString = "ACTION_REASON_SUCCESS";
            break;
        case -4:
            logString = "ACTION_REASON_CONNECTION_FAIL";
            break;
        case -3:
            logString = "ACTION_REASON_REGISTRATION_FAIL";
            break;
        case -6:
            logString = "ACTION_REASON_ACCESS_DENIED";
            break;
        case -5:
            logString = "ACTION_REASON_INVALID_CONTENT";
            break;
        case -7:
            logString = "ACTION_REASON_NOT_SUPPORTED_ACTION";
            break;
        case -8:
            logString = "ACTION_REASON_REQUEST_CANCELED";
            break;
        case -9:
            logString = "ACTION_REASON_SERVICE_FAIL";
            break;
        case -10:
            logString = "ACTION_REASON_EXPIRED";
            break;
        case -11:
            logString = "ACTION_REASON_DEVICE_NOT_RESPONSE";
            break;
        default:
            logString = "[logForResponseErrorReason] reason " + reason + "is not recognized.";
            break;
        }
        
        return logString;
    }
    
    /**
     * Log-only names for play stop reasons, the same codes onCardPlayActionUpdated branches on.
     */
    private String logForStopReason(int reason) {
        String logString = "";
        switch(reason) {
        case 0:
            logString = "PLAY_ACTION_STOP_REASON_NONE";
            break;
        case 1:
            logString = "PLAY_ACTION_STOP_REASON_FINISHED";
            break;
        case 2:
            logString = "PLAY_ACTION_STOP_REASON_CANCELED";
            break;
        case 3:
            logString = "PLAY_ACTION_STOP_REASON_INTERRUPTED";
            break;
        case 4:
            logString = "PLAY_ACTION_STOP_REASON_ERROR";
            break;
        default:
            logString = "[logForStopReason] reason " + reason + " is not recognized.";
            break;
        }
        return logString;
    }
    
    /**
     * Log-only names for a card's detail state.
     */
    private String logForDetailStatus(int status) {
        String logString = "";
        
        switch(status) {
        case 1:
            logString = "DETAIL_STATE_PLAYING";
            break;
        case 2:
            logString = "DETAIL_STATE_MIRRORING";
            break;
        case 3:
            logString = "DETAIL_STATE_TRANSFERRING";
            break;
        case 0:
            logString = "DETAIL_STATE_UNKNOWN";
            break;
        default:
            logString = "[logForDetailStatus] status " + status + " is not recognized.";
            break;
        }
        
        return logString;
    }

    /**
     * Log-only names for a card's connection state; 3 is the connected value findPlayingCard
     * requires.
     */
    private String logForConnectionStatus(int status) {
        
        String logString = "";
        switch(status) {
        case 1:
            logString = "CONNECTION_STATE_AVAILABLE";
            break;
        case 2:
            logString = "CONNECTION_STATE_CONNECTING";
            break;
        case 4:
            logString = "CONNECTION_STATE_PAIRED";
            break;
        case 3:
            logString = "CONNECTION_STATE_CONNECTED";
            break;
        case 0:
            logString = "CONNECTION_STATE_UNAVAILABLE";
            break;
        default:
            logString = "[logForConnectionStatus] status " + status + " is not recognized.";
            break;
        }
        
        return logString;
    }
    
    /**
     * Any unknown value is reported as ICON_STATUS_NO_CARD.
     */
    public static String getIconStatusString(int iconStatus) {
        String iconStatusString = "";
        switch (iconStatus) {
        case ICON_STATUS_CARD_EXIST: {
            iconStatusString = "ICON_STATUS_CARD_EXIST";
            break;
        }
        case ICON_STATUS_PLAYING: {
            iconStatusString = "ICON_STATUS_PLAYING";
            break;
        }
        case ICON_STATUS_NO_CARD:
        default: {
            iconStatusString = "ICON_STATUS_NO_CARD";
            break;
        }
        }
        return iconStatusString;
    }
}
