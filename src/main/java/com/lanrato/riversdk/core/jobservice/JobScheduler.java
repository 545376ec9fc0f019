/*
 * Pending jobs sit in a shared list until runReadyJobs finds their network need met. schedule adds
 * a job, makes sure a connectivity receiver is registered on the application context, then checks
 * at once, and each later connectivity broadcast checks again. A ready job is taken out of the
 * list before it goes to TaskExecutor, so a later check never starts it again.
 */
package com.lanrato.riversdk.core.jobservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds scheduled jobs until the network they need is there, then runs each once on the
 * background pool. Network changes are watched through the connectivity broadcast.
 */
public class JobScheduler {
    private static final String TAG = "JobScheduler";

    public static final int NETWORK_TYPE_ANY = 0;
    public static final int NETWORK_TYPE_WIFI = 1;

    private static final JobScheduler INSTANCE = new JobScheduler();

    private final List<RiverJob> pendingJobs = new ArrayList<RiverJob>();
    private Context watchedContext;

    public static JobScheduler getInstance() {
        return INSTANCE;
    }

    public void schedule(RiverJob job, RiverJob.Listener listener) {
        LogHelper.d(TAG, "schedule job=" + job.getName() + " netWorkType=" + job.getNetWorkType());
        // The listener is set before the job is queued, so it is in place by the time the job can
        // run.
        job.setListener(listener);
        synchronized (pendingJobs) {
            pendingJobs.add(job);
        }
        watchNetwork();
        runReadyJobs();
    }

    private void watchNetwork() {
        Context context = RiverSDKApplicationProxy.getApplication();
        synchronized (this) {
            // One receiver per application context; with no context yet, nothing is registered and
            // Wi-Fi jobs only get another check on a later schedule call.
            if (context == null || context == watchedContext) {
                return;
            }
            watchedContext = context;
        }
        // Registration happens outside the lock; the broadcast arrives on the main thread and only
        // moves ready jobs to the pool.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runReadyJobs();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void runReadyJobs() {
        // Wi-Fi state is read once per pass, so every job in the pass sees the same answer.
        boolean wifi = isWifiConnected(RiverSDKApplicationProxy.getApplication());
        List<RiverJob> ready = new ArrayList<RiverJob>();
        synchronized (pendingJobs) {
            // Iterating a copy lets jobs be removed from the list inside the loop without a
            // ConcurrentModificationException.
            for (RiverJob job : new ArrayList<RiverJob>(pendingJobs)) {
                // Any type other than NETWORK_TYPE_WIFI counts as no need: with wifi false, a type
                // 0 job moves to ready while a type 1 job stays.
                if (job.getNetWorkType() != NETWORK_TYPE_WIFI || wifi) {
                    pendingJobs.remove(job);
                    ready.add(job);
                }
            }
        }
        // Jobs are started after the lock is released, so a slow pool does not hold up schedule
        // calls.
        for (RiverJob job : ready) {
            LogHelper.d(TAG, "run job=" + job.getName());
            TaskExecutor.getInstance().execute(job);
        }
    }

    private static boolean isWifiConnected(Context context) {
        // No context means Wi-Fi cannot be known, so Wi-Fi jobs stay pending.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only an active, connected network of Wi-Fi type counts; mobile data or a Wi-Fi still
        // connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
