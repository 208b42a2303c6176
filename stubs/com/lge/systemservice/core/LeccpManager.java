package com.lge.systemservice.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for LG's LeccpManager (com.lge.systemservice.core): the LECCP device sharing service,
 * which discovers nearby devices (cards) and sends them actions. This device has no LECCP
 * transport: discovery finds no card, so no card is known, and every request is answered, on the
 * main thread, as failed because its card was not found.
 */
public class LeccpManager {
    /** Told of cards coming and going, of the answer to a request and of a card's actions. */
    public interface LeccpListener {
        void onCardAdded(LeccpInfo.Card card);

        void onCardRemoved(String cardId);

        void onResponseAction(String requestId, String cardId, boolean result, int errorReason);

        void onCardActionUpdated(String cardId, LeccpInfo.Action action);
    }

    private static final int ACTION_REASON_NOT_FOUND = -2;

    private static LeccpManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<LeccpListener> mListeners = new CopyOnWriteArrayList<LeccpListener>();

    private LeccpManager() {
    }

    static synchronized LeccpManager getInstance() {
        if (sInstance == null) {
            sInstance = new LeccpManager();
        }
        return sInstance;
    }

    public void register(LeccpListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregister(LeccpListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The known cards of the given device types: none.
     */
    public List<LeccpInfo.Card> getCards(int[] deviceTypes) {
        return new ArrayList<LeccpInfo.Card>();
    }

    /**
     * The known card of the id: none.
     */
    public LeccpInfo.Card getCard(String cardId) {
        return null;
    }

    /**
     * Sends the request to the card and returns its id; the answer comes to the listeners.
     */
    public String requestAction(final String cardId, LeccpInfo.ActionRequest request) {
        final String requestId = UUID.randomUUID().toString();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LeccpListener listener : mListeners) {
                    listener.onResponseAction(requestId, cardId, false, ACTION_REASON_NOT_FOUND);
                }
            }
        });
        return requestId;
    }

    /**
     * Looks for devices of the given types until stopped; without a transport none is found.
     */
    public void startActiveWifiDiscovery(int[] deviceTypes) {
    }

    public void stopActiveWifiDiscovery() {
    }
}
