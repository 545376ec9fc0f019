/*
 * Runs as a BaseTaskHandler. handle is called with the ChunkTask that holds the target URL and
 * receives progress, and getFilePath names the file that both this class and LogUploadStarter look
 * for. handle reads the parts from that file with RandomAccessFile, and sendPart posts each part
 * as a Base64 field along with the upload id and token. Any failure is thrown out of handle to the
 * task.
 */
package com.lanrato.riversdk.log;

import android.os.Bundle;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.log.beans.UploadInfo;
import com.lanrato.riversdk.core.log.db.LogDatabase;
import com.lanrato.riversdk.core.log.db.LogRecordStore;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.net.HttpResult;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * Uploads the log file of one upload (uploadId) in parts of LogRequestUtils.PART_SIZE to the task's
 * target URL. The server is asked first which parts it has (resumeUpload), and the upload goes on
 * after the last of them. When there is no file yet and nothing was uploaded, the store's log lines
 * are moved into the file first; when there is no file but parts were uploaded, that upload is
 * already done.
 */
public class UploadTask extends BaseTaskHandler {
    private static final String TAG = "UploadTask";

    private final UploadInfo uploadInfo;
    /**
     * Read only when the file does not exist and the server has no part yet.
     */
    private LogRecordStore store;
    /**
     * Used only in handle's log line.
     */
    private UploadConfig uploadConfig;

    public UploadTask(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    public void setStore(LogRecordStore store) {
        this.store = store;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    @Override
    public String getFilePath() {
        LogDatabase database = LogDatabase.getInstance();
        if (database == null) {
            // handle needs an initialised LogDatabase to have a path.
            return null;
        }
        // Named "<uploadId>.log", the form that pendingUploadId strips back to the id.
        return new File(database.getLogDir(), uploadInfo.getUploadId() + ".log").getPath();
    }

    @Override
    public void handle(ChunkTask task) throws Exception {
        String uploadId = uploadInfo.getUploadId();
        int uploadedParts = LogRequestUtils.resumeUpload(uploadId);
        // A negative count means the server call failed; throwing hands the failure to the task
        // instead of sending again from part 1.
        if (uploadedParts < 0) {
            throw new IOException("resumeUpload failed for " + uploadId);
        }
        File file = new File(getFilePath());
        if (!file.exists()) {
            // Parts on the server but no file left means the upload finished and its file was
            // deleted, so nothing is sent.
            if (uploadedParts > 0) {
                return;
            }
            store.moveToFile(file);
        }
        long size = file.length();
        int count = LogRequestUtils.partCount(size, LogRequestUtils.PART_SIZE);
        LogHelper.d(TAG, "upload " + uploadId + " size=" + size + " parts=" + count + " uploaded=" + uploadedParts
                + " config=" + uploadConfig);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Parts are numbered from 1. With uploadedParts 1 and count 3, parts 2 and 3 are sent:
            // part 2 from offset PART_SIZE, and part 3 from offset 2 × PART_SIZE with the size − 2
            // × PART_SIZE bytes that remain.
            for (int part = uploadedParts + 1; part <= count; part++) {
                // The long cast keeps part × PART_SIZE from overflowing int on large files.
                long offset = (long) (part - 1) * LogRequestUtils.PART_SIZE;
                byte[] data = new byte[(int) Math.min(LogRequestUtils.PART_SIZE, size - offset)];
                in.seek(offset);
                // readFully throws if the file holds fewer bytes than asked for.
                in.readFully(data);
                sendPart(task.getTargetUrl(), uploadId, part, data);
                // Progress counts bytes up to the end of this part, so it reaches size after the
                // last part.
                task.notifyProgress(offset + data.length, size);
            }
        }
    }

    private void sendPart(String url, String uploadId, int part, byte[] data) throws Exception {
        Bundle bundle = LogRequestUtils.createBundle(uploadId);
        bundle.putString("token", uploadInfo.getToken());
        bundle.putString("part", String.valueOf(part));
        // NO_WRAP keeps the Base64 text free of line breaks.
        bundle.putString("data", Base64.encodeToString(data, Base64.NO_WRAP));
        HttpResult result = HttpClient.getInstance().post(url, RequestEntity.obtain(bundle));
        JSONObject json = new JSONObject(result.getContent());
        // A missing "code" reads as 0 and counts as refused; a body that is not JSON throws from
        // the JSONObject constructor. Either way handle stops before the later parts are sent.
        if (json.optInt("code") != 1) {
            throw new IOException("part " + part + " of " + uploadId + " refused: " + json.optString("msg"));
        }
    }
}
