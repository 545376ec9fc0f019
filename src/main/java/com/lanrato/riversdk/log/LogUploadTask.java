/*
 * Adds nothing to UploadTask; the job running it supplies the store through setStore and the
 * settings through setUploadConfig.
 */
package com.lanrato.riversdk.log;

import com.lanrato.riversdk.core.log.beans.UploadInfo;

/**
 * The part upload of the SDK's log run by a job, with the store and settings the job gives it.
 */
public class LogUploadTask extends UploadTask {

    public LogUploadTask(UploadInfo uploadInfo) {
        super(uploadInfo);
    }
}
