/*
 * Keeps one cached client per account id and a handler thread shared by all clients for receiving
 * replies. createScheduler and destroyScheduler count the users of that thread. When the count
 * falls to zero, every cached client is finished and dropped, and a 30-second timer destroys the
 * handler unless createScheduler cancels the timer first. Clients made before any createScheduler
 * call register their receivers with a null handler.
 */
package com.lge.cloudhub.client;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.log.Logger;
import com.lge.cloudhub.util.ThreadUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudHubClientFactory {

    private CloudHubClientFactory(){}

    // The shared scheduler for handling responses
    private static Handler scheduler = null;
    
    // The number of users of this scheduler
    private static AtomicInteger schedulerCount = new AtomicInteger();
    
    // The cloudhub clients
    private static ConcurrentHashMap<Long, ICloudHubClient> clients = new ConcurrentHashMap<Long, ICloudHubClient>();
    
    // The timer for exiting the scheduler
    private static CountDownTimer exitTimer = new CountDownTimer(30000, 10000) {
        @Override
        public void onFinish() {
            // Runs 30 s after start and logs every 10 s; nulling the scheduler makes later
            // getScheduler calls report none.
            if(scheduler != null) {
                ThreadUtil.destoryScheduler(scheduler);
                Logger.D("Scheduler destroyed");
                scheduler = null;
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.D("Until finished: %d", millisUntilFinished);
        }
    };
    
    /**
     * Returns the cached client for the account or creates one. If the constructor throws, nothing
     * is cached and null is returned; synchronizing prevents two clients for the same id.
     */
    public static synchronized ICloudHubClient getClient(final Context context, final long accountId) {
        ICloudHubClient client = null;
        try {
            if(clients.containsKey(accountId) == false) {
                clients.put(accountId, new CloudHubClient(context, accountId));
            }
            client = clients.get(accountId);
        } catch (Exception e) {
            Logger.E(e);
        }
        return client;
    }
    
    public static synchronized void createScheduler() {
        Logger.V("Created scheduler (count=%d)", schedulerCount.incrementAndGet());
        // The pending exit timer is cancelled before the check so that a handler about to be
        // reused is not destroyed.
        exitTimer.cancel();
        if(scheduler == null) {
            Logger.D("Create scheduler");
            scheduler = ThreadUtil.createScheduler("CloudHub Client Scheduler");
        }
    }

    public static synchronized void destroyScheduler() {
        Logger.V("Destroy scheduler (count=%d)", schedulerCount.decrementAndGet());
        // An unmatched destroy call drives the count to -1, which is reset to 0 without finishing
        // any client.
        if(schedulerCount.get() < 0) {
            Logger.W("Scheduler not created");
            schedulerCount.set(0);
        } else if(schedulerCount.get() == 0) {
            // Finish the all clients
            for(ICloudHubClient client : clients.values()) {
                client.finish();
            }
            clients.clear();
            
            // Start the exit timer
            schedulerCount.set(0);
            Logger.D("Start exit timer");
            exitTimer.start();
        }
    }
    
    public static synchronized Handler getScheduler() {
        if(scheduler == null) {
            Logger.W("Scheduler not created");
        }
        return scheduler;
    }
}
