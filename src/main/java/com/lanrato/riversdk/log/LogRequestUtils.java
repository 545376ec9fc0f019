/*
 * Builds request parameters for the log-upload service and turns its JSON replies into plain
 * values. Every request starts from createBaseBundle, which adds a timestamp, the configured game
 * code, product id and pt code, and the device id. The uploadId is added on top, and the Bundle is
 * wrapped in a RequestEntity. requestJson posts the entity and returns the parsed body, or null on
 * an I/O or JSON error. The handle methods read null as failure: create-upload gives code -1 and
 * resume gives -1. partCount and PART_SIZE give the number of chunks for a file.
 */
package com.lanrato.riversdk.log;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.api.ApiFactory;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.log.beans.UploadInfo;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.net.HttpResult;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 日志上传相关请求的工具类（请求参数包含游戏信息、设备信息等）
 */
public class LogRequestUtils {

    private static final String TAG = "LogRequestUtils";

    /**
      分块上传的长度
     */
    public static final int PART_SIZE = 5 * 1024 * 1024;

    /**
       生成各种请求的参数（用于client发送请求使用，例如：上传，分片，取消上传）
     */
    public static Bundle createBundle(String uploadId) {
        // Holds the same fields that resumeUpload and createUploadRequest send. No request is made
        // here.
        Bundle bundle = createBaseBundle();
        bundle.putString("uploadId", uploadId);
        return bundle;
    }

    /**
       继续上传接口（恢复上传）
       @return
       * 0  when no parts uploaded
       * n  when parts existed
       * -1 when get error
     */
    public static int resumeUpload(String uploadID) {
        String resumeUrl = LogServer.url(ApiEndpoints.RESUME_UPLOAD);
        Bundle bundle = createBaseBundle();
        bundle.putString("uploadId", uploadID);
        RequestEntity entity = RequestEntity.obtain(bundle);
        // A null result from a network or parse failure becomes -1 in handleGetUploadProgress.
        JSONObject result = requestJson(resumeUrl, entity);
        return handleGetUploadProgress(result);
    }

    /**
       创建上传信息接口
     */
    private static UploadInfo createUploadRequest(String uploadId) {
        Bundle bundle = createBaseBundle();
        bundle.putString("uploadId", uploadId);
        RequestEntity entity = RequestEntity.obtain(bundle);
        // The create-upload URL comes from ApiFactory, while the resume URL comes from LogServer.
        String createUploadUrl = ApiFactory.getInstance().buildUrl(7, "sdkInit/createUpload");
        JSONObject result = requestJson(createUploadUrl, entity);
        return handleCreateUploadResult(result);
    }

    /**
      创建上传信息接口
     */
    public static UploadInfo createUpload(String uploadId) {
        return LogRequestUtils.createUploadRequest(uploadId);
    }

    /**
     * 解析上传信息（create_upload接口的结果，isAllowed为1时允许上传）
     * <p>{
         "code": 1,
         "msg": "",
         "result": 1,
         "data": {
         "isAllowed": 1,
         "token": "",  // 上传用token
         "uploadId": "uploadId",  // 上传id
         "config": "",  //上传设置信息
         }
     }
     */
    public static UploadInfo handleCreateUploadResult(JSONObject result) {
        LogHelper.i(TAG," handleCreateUploadInfoSucc result = " + StringUtils.stringify(result));
        UploadInfo uploadInfo = new UploadInfo();
        // These defaults describe a failed request, so a null result returns code -1 with this
        // message.
        uploadInfo.setMsg("network error!!");
        uploadInfo.setCode(-1);

        if (result != null) {
            int code = result.optInt("code");
            uploadInfo.setCode(code);
            uploadInfo.setMsg(result.optString("msg"));
            uploadInfo.setResult(result.optInt("result"));
            // Only code 1 fills the upload fields. Any other code keeps the server's code and msg,
            // with no token, upload id or config.
            if (code == 1) {
                JSONObject data = result.optJSONObject("data");
                int isAllowed = data.optInt("isAllowed");
                uploadInfo.setIsAllowed(isAllowed);
                // When isAllowed is not 1, the token and upload id stay unset and msg is replaced.
                if (isAllowed == 1) {
                    uploadInfo.setToken(data.optString("token"));
                    uploadInfo.setUploadId(data.optString("uploadId"));
                } else {
                    uploadInfo.setMsg("permission denied!!");
                }

                // config arrives as a JSON string inside data and is parsed with Gson. It is read
                // even when upload is not allowed, and an empty string gives a default
                // UploadConfig.
                String strConfig = data.optString("config");
                if (!TextUtils.isEmpty(strConfig)) {
                    uploadInfo.setConfig(JsonUtils.getGson().fromJson(strConfig, UploadConfig.class));
                } else {
                    uploadInfo.setConfig(new UploadConfig());
                }
            }
        }

        return uploadInfo;
    }

    /**
     * @return
     * 0  when no parts uploaded
     * n  when parts existed
     * -1 when get error
     */

    private static int handleGetUploadProgress(JSONObject result) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringUtils.stringify(result));
        int lastPart = -1;
        if(result != null) {
            if (result.optInt("code") == 1) {
                JSONObject data = result.optJSONObject("data");
                String partsToken = data.optString("parts");
                // An empty or missing parts value means no part has been uploaded yet.
                if (TextUtils.isEmpty(partsToken)){
                    lastPart = 0;
                } else {
                    // 取parts中最后一个分块号
                    lastPart = Integer.parseInt(partsToken.substring(partsToken.lastIndexOf(',') + 1));
                }

            }
        }

        return lastPart;
    }

    /**
       获取多少是多少块
     */
    public static int partCount(long size, long partSize) {
        int count = 1;
        // Ceiling division, where any size up to partSize, including 0, is one part. With partSize
        // 5 MiB, 12 MiB leaves a remainder of 2 MiB and gives 2 + 1 = 3 parts, while exactly 10
        // MiB gives 2.
        if (size > partSize) {
            long parts = 0;
            long remainder = size % partSize;
            if (remainder != 0) {
                parts = size/ partSize + 1;
            } else {
                parts = size/ partSize;
            }
            count = (int) parts;
        }

        return count;
    }

    /**
     * 获取请求参数
     */
    public static Bundle createBaseBundle() {
        String timeStamp = TimeUtils.getTimeStamp();
        //gameCode
        String strGameCode = CoreSdk.getInstance().getConfigData().getStringData("GAMECODE");

        //ptCode
        String strPtCode = CoreSdk.getInstance().getConfigData().getStringData("PTCODE");

        //productid
        String strProductId = CoreSdk.getInstance().getConfigData().getStringData("PRODUCTID");
        //设备信息，唯一Id值
        String strDeviceId = CoreSdk.getInstance().getDeviceId();
        // When the cached device id is empty, it is loaded through the application if one is
        // registered. Otherwise the empty value is sent.
        if (StringUtils.isEmpty(strDeviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            strDeviceId = CoreSdk.getInstance().loadDeviceId(RiverSDKApplicationProxy.getApplication());
        }
        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timeStamp);// 时间戳
        requestBundle.putString("gameCode", strGameCode);// 游戏code
        requestBundle.putString("gameId", strProductId);// game Id--> productId
        requestBundle.putString("ptCode", strPtCode);// ptCode
        requestBundle.putString("deviceId", strDeviceId);// deviceId
        return requestBundle;
    }

    /**
     * 发送请求的公用方法
     */
    private static JSONObject requestJson(String url, Map<String, String> params) {
        JSONObject result = null;
        try {
            // The RequestEntity is passed here as a Map of parameters.
            HttpResult body = HttpClient.getInstance().post(url, params);
            result = new JSONObject(body.getContent());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
