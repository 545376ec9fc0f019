/*
 * Plain data holder for the upload reply; each field has its own getter and setter with no checks,
 * and the settings are kept as a separate UploadConfig object.
 */
package com.lanrato.riversdk.core.log.beans;

/**
 * The server's answer to a log upload request: code, msg and result of the reply, whether upload
 * is allowed (1), and when it is, the upload's token, id and settings.
 */
public class UploadInfo {
    private int code;
    private String msg;
    private int result;
    /**
     * An int flag rather than a boolean: 1 means allowed, and any other value is kept as it came.
     */
    private int isAllowed;
    private String token;
    private String uploadId;
    private UploadConfig config;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getIsAllowed() {
        return isAllowed;
    }

    public void setIsAllowed(int isAllowed) {
        this.isAllowed = isAllowed;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public UploadConfig getConfig() {
        return config;
    }

    public void setConfig(UploadConfig config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // The token is left out, so logging the reply does not print it; config is not shown
        // either.
        return "UploadInfo{code=" + code + ", msg=" + msg + ", result=" + result + ", isAllowed=" + isAllowed
                + ", uploadId=" + uploadId + "}";
    }
}
