/*
 * Sets LogDatabase's store at construction, so LogDatabase.init must have run before one is made;
 * everything else comes from UploadTask.
 */
package com.lanrato.riversdk.log;

import com.lanrato.riversdk.core.log.beans.UploadInfo;
import com.lanrato.riversdk.core.log.db.LogDatabase;

/**
 * The part upload of the SDK's log, taking its lines from LogDatabase's store.
 */
public class PartUploadHandler extends UploadTask {

    public PartUploadHandler(UploadInfo uploadInfo) {
        super(uploadInfo);
        setStore(LogDatabase.getInstance().getStore());
    }
}
