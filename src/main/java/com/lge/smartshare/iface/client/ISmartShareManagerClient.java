/*
 * Gives every callback of SmartShareManagerClient.ISmartShareManagerClientAll an empty body, so a
 * subclass overrides only the events it handles and leaves the rest as no-ops. The callbacks cover
 * renderer discovery and selection, results of playback, volume and mute requests, WFD device
 * events, refresh start and end, and Homecloud account and connection changes. The class declares
 * no abstract methods of its own, but it is abstract, so it must be subclassed before use.
 */
package com.lge.smartshare.iface.client;

import android.graphics.Bitmap;

import com.lge.smartshare.iface.aidl.DataPlayerStatus;
import com.lge.smartshare.iface.aidl.DataRenderer;
import com.lge.smartshare.iface.aidl.DataRendererUsageInfo;
import com.lge.smartshare.iface.aidl.DataVolumeInfo;
import com.lge.smartshare.iface.aidl.DataWFDDevice;

/**
 * This implements {@link SmartShareManagerClient.ISmartShareManagerClientAll}
 * 
 */
public abstract class ISmartShareManagerClient implements SmartShareManagerClient.ISmartShareManagerClientAll{
    /**
     * Like every method in this class it does nothing, so an override does not need to call super.
     */
    @Override
    public void onCheckSupprotContent(boolean isSupport) {
    }
    
    @Override
    public void onStartRenderer(int msg) {
    }
    
    /**
     * The default ignores the renderer ID and the bitmap and keeps no reference to either.
     */
    @Override
    public void onReceiveRendererIcon(String rendererID, Bitmap bm) {
    }

    @Override
    public void onPlay(int msg) {
    }

    @Override
    public void onStop(int msg) {
    }

    @Override
    public void onPause(int msg) {
    }

    @Override
    public void onSeek(int msg) {
    }

    /**
     * Both the message code and the volume info are discarded unless this is overridden.
     */
    @Override
    public void onGetVolume(int msg, DataVolumeInfo volumeInfo) {
    }

    @Override
    public void onSetVolume(int msg) {
    }

    @Override
    public void onGetMute(int msg, boolean mute) {
    }

    @Override
    public void onSetMute(int msgexport) {
    }

    @Override
    public void onReady(int status, int msg) {
    }

    @Override
    public void onRendererAdded(DataRenderer renderInfo) {
    }

    @Override
    public void onRendererRemoved(String udn) {
    }

    /**
     * Without an override, this client takes no action when it loses the selected renderer.
     */
    @Override
    public void onLostSelectedRenderer() {
    }

    @Override
    public void onPlayerStatusUpdate(DataPlayerStatus playerStatus) {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onBadConnection() {
    }

    @Override
    public void onGetBuaKeyStart() {
    }

    @Override
    public void onGetBuaKeyEnd() {
    }

    public void onSelectedRenderer(DataRenderer renderer) {
    }

    @Override
    public void onInitialized(boolean unmatched) {
    }

    @Override
    public void onTerminated(boolean exceptional) {
    }

    @Override
    public void onWFDAdded(DataWFDDevice device) {
    }

    @Override
    public void onWFDRemoved(String id) {
    }

    /**
     * The result code is ignored by default, as are the codes passed to the refresh callbacks
     * below.
     */
    @Override
    public void onWFDInitCompleted(int result) {
    }

    @Override
    public void onRendererUsageChanged(DataRendererUsageInfo usageInfo) {
    }

    @Override
    public void onRefreshStart(int type, int result) {
    }

    @Override
    public void onRefreshEnd(int type, int result) {
    }
    
    @Override
    public void onHomecloudCreateAccount() {
    }

    @Override
    public void onHomecloudDeleteAccount() {
    }

    @Override
    public void onHomecloudRAServerAdded(String id, String name) {
    }

    @Override
    public void onHomecloudRAServerRemoved(String id)  {
    }

    @Override
    public void onHomecloudConnecting() {
    }

    @Override
    public void onHomecloudConnected() {
    }

    @Override
    public void onHomecloudDisconnecting() {
    }

    @Override
    public void onHomecloudDisconnected(int reason) {
    }

    /**
     * The default neither reads nor stores the array of types.
     */
    @Override
    public void onHomecloudShowInfoChanged(String[] types) {
    }

    @Override
    public void onHomecloudUseMobileNetworkChanged(boolean enabled) {
    }
}
