/*
 * A Service that only logs its unbind and destroy calls. onBind returns null, so clients cannot
 * bind to it.
 */
package com.jaltevia.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

public class LocalPushService extends Service {

    private static final ILogger logger = LogFactory.getLogger();

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind call");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("onUnBind call");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy call");
        super.onDestroy();
    }
}
