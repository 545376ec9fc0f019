/*
 * Routes reads and writes of IP connection records to a ConnectInfoStore created by init. Writes
 * are queued on TaskExecutor and return at once, while getAllConnectInfo queries on the caller's
 * thread. Before init, each call does nothing or returns an empty list. Null, invalid or empty
 * arguments are dropped before any task is queued.
 */
package com.lanrato.riversdk.query;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.dns.model.IpConnectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IP连接信息异步存取的入口类
 */
public class QueryManager {
    private static final String TAG = "QueryManager";

    /**
     * Null until init runs. Each method checks it, and each queued task checks it again when it
     * runs.
     */
    private static ConnectInfoStore store;

    /**
     * 初始化时调用
     */
    public static void init(Context applicationContext) {
        LogHelper.d(TAG, "init applicationContext=" + applicationContext);
        store = new ConnectInfoStore(applicationContext);
    }

    public static void updateIpConnectInfoAsync(final IpConnectInfo ipConnectInfo) {
        LogHelper.d(TAG, "updateIPConnectInfoAsync ipConnectInfo=" + ipConnectInfo);
        // An invalid record is dropped here, before any task is queued.
        if (ipConnectInfo == null || store == null || !ipConnectInfo.isValid()) {
            return ;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    store.update(ipConnectInfo);
                }
            }
        };

        TaskExecutor.getInstance().execute(runnable);

    }

    /**
     * 插入发生历史连接的IP连接信息
     */
    public static void insertIpConnectInfoAsync(final IpConnectInfo ipConnectInfo) {
        LogHelper.d(TAG, "insertIPConnectInfoAsync ipConnectInfo=" + ipConnectInfo);
        if (ipConnectInfo == null || store == null || !ipConnectInfo.isValid()) {
            return ;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (store == null) {
                    return;
                }

                // 查询有无已记录的相应连接类型的IP连接信息
                IpConnectInfo recordIpConnectInfo = store.query(ipConnectInfo.getHost(), ipConnectInfo.getIp(),
                        ipConnectInfo.getConnectType());
                if (recordIpConnectInfo == null) {
                    store.insert(ipConnectInfo);
                } else if ((recordIpConnectInfo.getSuccessTimes() < ipConnectInfo.getSuccessTimes())
                        || (recordIpConnectInfo.getFailTimes() < ipConnectInfo.getFailTimes())) {
                    // updates the connect info about success times and fail times
                    store.update(ipConnectInfo);
                }

            }
        };
        TaskExecutor.getInstance().execute(runnable);

    }

    public static List<IpConnectInfo> getAllConnectInfo(String latestValidTime) {
        LogHelper.d(TAG, "getAllConnectInfo date=" + latestValidTime);
        if (store == null) {
            // Returns a new empty list before init, so the caller always gets a list.
            return new ArrayList<>();
        }

        return store.queryAll(latestValidTime);
    }

    public static void deleteTableAsync() {
        LogHelper.d(TAG, "deleteTableAsync");
        if (store == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    store.deleteTable();
                }
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * clear the data expired
     */
    public static void clearExpiredConnectInfoAsync(final String beforeDate) {
        LogHelper.d(TAG, "clearExpiredConnectInfoAsync beforeDate=" + beforeDate);
        // An empty cutoff date is ignored and nothing is cleared.
        if (StringUtils.isEmpty(beforeDate) || store == null) {
            return ;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    store.clearExpired(beforeDate);
                }
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }
}
