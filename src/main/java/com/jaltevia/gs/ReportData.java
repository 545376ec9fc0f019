/*
 * Sends game event records to a reporting server and keeps a local database table in step with the
 * outcome. There are two paths. uploadData and connectDataServer handle GSBean records against
 * table TB_GSDataFix, while uploadNewData and connectDataServerV2 handle UploadDataBean records
 * against the table named by Params.CONSTVALUE[113]. Each upload serializes the records as a JSON
 * array, signs it with an MD5 hash, and posts it. On success the matching rows are deleted by a
 * hash of event id and time; on failure handleErrorData writes a reason into those rows.
 * reportFailData later reads stored rows back and resends them through the path that isNewGS
 * selects.
 */
package com.jaltevia.gs;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.KarmaThreadPool;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.Params;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ReportData {

	private final static ILogger logger = LogFactory.getLogger();

	/**
	 * Process-wide flag that starts true. It is cleared the first time a history query finds no
	 * rows, after which getUploadDataFromDataBase skips history queries.
	 */
	private static boolean bHasHistoryFailData = true;

	/**
	 * Wraps the single record in a one-element list so the payload is always a JSON array, signs
	 * it, and posts it on KarmaThreadPool so the network call runs off the caller's thread.
	 */
	public static void uploadData(Handler handler, final Context context,
								  final GSBean gsBean) {

		logger.debug("start uploadData");
		Gson gson = new Gson();
		List<GSBean> gsBeanList = new ArrayList<GSBean>();
		gsBeanList.add(gsBean);

		final String jsonArray = gson.toJson(gsBeanList);
		final String time = GameHelp.getThirteenTime();
		final String rp = GameHelp.getGRp();
		// Signature input is Params.CONSTVALUE[148] filled with payload, time and rp in that
		// order; the same time and payload strings are the ones sent in the request.
		final String sign = String.format(Params.CONSTVALUE[148], jsonArray,
				time, rp);

		final String signMD5 = MD5Util.md5Hex(sign);
		KarmaThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				int code = connectDataServer(time, jsonArray, signMD5, context);

				// connectDataServer returns 200 only when the server accepted the report; for that
				// one event id the shared account id on GSSDK.mGsBean is then cleared to an empty
				// string.
				if (code == 200) {
					if (TextUtils.equals(gsBean.getEventId(), Params.CONSTVALUE[82])) {
						GSSDK.mGsBean.setAccountId("");
					}
				}
			}
		});
	}

	/**
	 * Same flow as uploadData for UploadDataBean records, but with a different signature scheme,
	 * and the result is not acted on here.
	 */
	public static void uploadNewData(Handler handler, final Context context,
									 final UploadDataBean uploadBean) {

		if (uploadBean.getParam() != null) {
			logger.debug("start upload event: %s, param: %s",
					uploadBean.getEventId(), uploadBean.getParam());
		} else {
			logger.debug("start upload event: %s", uploadBean.getEventId());
		}
		Gson gson = new Gson();
		List<UploadDataBean> uploadBeanList = new ArrayList<UploadDataBean>();
		// Defaults must be applied before serializing so the JSON sent, and hashed into the
		// signature, carries empty strings or empty objects instead of nulls and "0" ids.
		handleUploadBeanDefaultValue(uploadBean);
		uploadBeanList.add(uploadBean);

		final String jsonArray = gson.toJson(uploadBeanList);
		final String time = GameHelp.getThirteenTime();
		String gameKey = GameHelp.getGSKey();
		// Signature input is gameKey-time-payload. For example, key K, time T and payload [..]
		// give "K-T-[..]", which is then MD5-hashed.
		String sign = gameKey + "-" + time + "-" + jsonArray;

		final String signMD5 = MD5Util.md5Hex(sign);
		KarmaThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				connectDataServerV2(time, jsonArray, signMD5, context);
			}
		});
	}

	/**
	 * Posts a signed payload to data/reports/app.json and reconciles the local table. Success
	 * means both the transport code (CONSTVALUE[26]) and the body's own code (CONSTVALUE[74])
	 * equal 200. Every other outcome, including any exception, goes to handleErrorData with
	 * isUploadBean true, so failed rows stay in the table with a reason.
	 */
	public static void connectDataServerV2(String time, String jsonArray,
										   String md5, Context context) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsonArray", jsonArray);
			params.put("timestamp", time);
			params.put(Params.CONSTVALUE[150], md5);
			String url = GameHelp.getGSUrl(null) + "data/reports/app.json";
			JSONObject resultObject = ConnectionNet.connectService(url, params,
					context);

			int code = resultObject
					.optInt(Params.CONSTVALUE[26], 0);
			String data = resultObject
					.optString(Params.CONSTVALUE[27], "");
			logger.debug("GSNew result：" + data);
			if (code == 200) {
				// The response field is itself JSON text and is parsed a second time; a parse
				// failure lands in the catch block as code 400.
				JSONObject obj = new JSONObject(data);
				int resultCode = obj.optInt(Params.CONSTVALUE[74], 0);
				String errorMsg = obj.optString(Params.CONSTVALUE[214], "");
				if (resultCode == 200) {
					logger.debug("GSNew report single record success");
					Gson gson = new Gson();
					// Parses the sent payload back so the row keys can be rebuilt; this works both
					// for one record and for a reportFailData batch.
					List<UploadDataBean> uploadBeanList = gson.fromJson(
							jsonArray,
							new TypeToken<List<UploadDataBean>>() {
							}.getType());

					List<String> md5List = new ArrayList<String>();
					for (UploadDataBean uploadDataBean : uploadBeanList) {
						// Row key is the MD5 of event id, separator CONSTVALUE[232] and event
						// time; handleErrorData builds the same key, so deletes and updates
						// address the same rows.
						String uploadEventId = uploadDataBean.getEventId()
								+ Params.CONSTVALUE[232]
								+ uploadDataBean.getEventTime();
						String uploadMD5 = MD5Util.md5Hex(uploadEventId);
						md5List.add(uploadMD5);
					}
					logger.debug("GSNew start delete %s records",
							uploadBeanList.size());
					// Chooses between bulk and single delete by list size; a size of zero also
					// takes the bulk branch.
					if (uploadBeanList.size() != 1) {
						KarmaSDK.getInstance()
								.getDatabase(context)
								.deleteMultiData(Params.CONSTVALUE[113], md5List);
					} else {
						KarmaSDK.getInstance()
								.getDatabase(context)
								.deleteOneData(Params.CONSTVALUE[113],
										md5List.get(0));
					}
				} else {
					handleErrorData(jsonArray, String.valueOf(resultCode),
							errorMsg, true);
				}
			} else {
				handleErrorData(jsonArray, String.valueOf(code), data, true);
			}
		} catch (Exception e) {
			handleErrorData(jsonArray, String.valueOf(400),
					e.toString(), true);
		}
	}

	/**
	 * Old-format counterpart of connectDataServerV2. It returns 200 only when the body's report
	 * code equals CONSTVALUE[153] and the rows were deleted, and 0 otherwise. A null result object
	 * returns 0 without calling handleErrorData, so those rows keep whatever fail reason they had.
	 */
	public static int connectDataServer(String time, String jsonArray,
										String md5, Context context) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(Params.CONSTVALUE[149], jsonArray);
			params.put(Params.CONSTVALUE[109], time);
			params.put(Params.CONSTVALUE[150], md5);
			params.put(Params.CONSTVALUE[151], null);
			String url = GameHelp.getGSUrl(KarmaSDK.getInstance().getContext())
					+ Params.INTERFACE[1];

			JSONObject resultObject = ConnectionNet.connectService(url, params,
					context);
			if (resultObject != null) {
				int code = resultObject
						.optInt(Params.CONSTVALUE[26], 0);
				String data = resultObject.optString(Params.CONSTVALUE[27], "");
				if (code == 200) {
					JSONObject obj = new JSONObject(data);
					String reportCode = obj.optString(Params.CONSTVALUE[152], "");
					String reportDesc = obj.optString(Params.CONSTVALUE[247], "");
					if (reportCode.equals(Params.CONSTVALUE[153])) {
						Gson gson = new Gson();
						List<GSBean> gsList = gson.fromJson(jsonArray, new TypeToken<List<GSBean>>() {
						}.getType());

						List<String> md5List = new ArrayList<String>();
						for (GSBean gsBean : gsList) {
							String eventId = gsBean.getEventId()
									+ Params.CONSTVALUE[232]
									+ gsBean.getThirteenTime();
							String gsMD5 = MD5Util.md5Hex(eventId);
							md5List.add(gsMD5);
						}

						// Any size other than one, including zero, uses the bulk delete; the inner
						// size check in the else branch always holds.
						if (gsList.size() != 1) {
							KarmaSDK.getInstance().getDatabase(context)
									.deleteMultiData("TB_GSDataFix", md5List);
						} else {
							if (gsList.size() == 1) {
								logger.debug("GS单条数据上报成功准备删除start");
								KarmaSDK.getInstance()
										.getDatabase(context)
										.deleteOneData("TB_GSDataFix",
												md5List.get(0));
								logger.debug("GS单条上报成功删除完毕finish");
							}
						}
						return 200;
					}  else {
						// Passes isUploadBean false so handleErrorData parses GSBean records and
						// updates TB_GSDataFix.
						handleErrorData(jsonArray, reportCode, reportDesc, false);
					}
				} else {
					handleErrorData(jsonArray, String.valueOf(code), data, false);
				}
			}
		} catch (Exception e) {
			handleErrorData(jsonArray, String.valueOf(400), e.toString(), false);
		}
		return 0;
	}

	/**
	 * Marks the rows for a failed payload with a reason instead of deleting them, so
	 * reportFailData can resend them later. The payload is parsed with the bean type chosen by
	 * isUploadBean, and keys are rebuilt the same way as on success. Any exception, such as a
	 * payload that does not parse, is only logged.
	 */
	public static void handleErrorData(String jsonArray, String reportCode,
									   String errorMsg, boolean isUploadBean) {
		try {
			// Reason text has the form code-<code>-<message>;. For example, code 500 with message
			// timeout gives "code-500-timeout;". The trailing semicolon separates reasons when
			// getUploadDataFromDataBase concatenates them.
			String failReason = "code-" + reportCode + "-" + errorMsg + ";";

			failReason = JsonUtil.deleteJsonFuhao(failReason);
			Gson gson = new Gson();
			if (isUploadBean) {
				List<UploadDataBean> uploadBeanList = gson.fromJson(jsonArray,
						new TypeToken<List<UploadDataBean>>() {
						}.getType());
				List<String> md5List = new ArrayList<String>();
				for (UploadDataBean uploadDataBean : uploadBeanList) {
					String uploadEventId = uploadDataBean.getEventId()
							+ Params.CONSTVALUE[232]
							+ uploadDataBean.getEventTime();
					String uploadMD5 = MD5Util.md5Hex(uploadEventId);
					md5List.add(uploadMD5);
				}
				logger.debug(
						"GSNew start update %s records report fail reason: %s",
						uploadBeanList.size(), failReason);

				if (uploadBeanList.size() != 1) {
					// Uses the SDK's stored context, since this method takes none.
					KarmaSDK.getInstance()
							.getDatabase(
									KarmaSDK.getInstance()
											.getContext())
							.updateMultiData(Params.CONSTVALUE[113],
									md5List, failReason);
				} else {
					KarmaSDK.getInstance()
							.getDatabase(
									KarmaSDK.getInstance()
											.getContext())
							.updateOneData(Params.CONSTVALUE[113],
									md5List.get(0), failReason);
				}
			} else {
				List<GSBean> gsList = gson.fromJson(jsonArray,
						new TypeToken<List<GSBean>>() {
						}.getType());
				List<String> md5List = new ArrayList<String>();
				for (GSBean gsBean : gsList) {
					String eventId = gsBean.getEventId()
							+ Params.CONSTVALUE[232]
							+ gsBean.getThirteenTime();
					String gsMD5 = MD5Util.md5Hex(eventId);
					md5List.add(gsMD5);
				}
				logger.debug("GS start update %s records report fail reason: %s",
						gsList.size(), failReason);
				if (gsList.size() != 1) {
					KarmaSDK.getInstance()
							.getDatabase(
									KarmaSDK.getInstance()
											.getContext())
							.updateMultiData("TB_GSDataFix", md5List,
									failReason);
				} else {
					if (gsList.size() == 1) {
						KarmaSDK.getInstance()
								.getDatabase(
										KarmaSDK.getInstance()
												.getContext())
								.updateOneData("TB_GSDataFix",
										md5List.get(0), failReason);
					}
				}
			}
		} catch (Exception e) {
			logger.error("occur exception: " + e);
		}
	}

	/**
	 * Appends up to 50 stored rows, from the table chosen by isNewGS, to dataList as JSON strings;
	 * isHistory is passed to queryTable to pick which rows are read. Rows that carry a fail reason
	 * have it copied into the record before it is added, so the resent data includes why the last
	 * attempt failed.
	 */
	private static void getUploadDataFromDataBase(List<String> dataList, boolean isHistory,
												  boolean isNewGS, Context context) {

		if (isHistory && !bHasHistoryFailData) {
			return;
		}

		Cursor cursor;
		if (isNewGS) {
			cursor = KarmaSDK
					.getInstance()
					.getDatabase(
							KarmaSDK.getInstance().getContext())
					.queryTable(Params.CONSTVALUE[113], isHistory);
		} else {
			cursor = KarmaSDK
					.getInstance()
					.getDatabase(
							KarmaSDK.getInstance().getContext())
					.queryTable("TB_GSDataFix", isHistory);
		}

		long count = 0;

		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {

					// The counter is raised before the check, so with more than 50 rows the loop
					// reads 50 and count ends at 51; count is 0 only when the cursor yields no
					// rows.
					if (++count > 50) break;

					String data = cursor.getString(cursor
							.getColumnIndex(Params.CONSTVALUE[157]));
					String failReason = cursor.getString(cursor
							.getColumnIndex(Params.CONSTVALUE[238]));


					if (failReason != null && !TextUtils.isEmpty(failReason)) {
						logger.debug("上次上报错误原因:" + failReason);
						//把失败的原因插入进记录
						try {
							if (isNewGS) {
								Gson gson = new Gson();
								// New format: the reason replaces any earlier failReason property
								// in sdkParam, and defaults are reapplied so the resent JSON has
								// the same non-null fields as a fresh upload.
								UploadDataBean uploadBean = gson.fromJson(data, UploadDataBean.class);
								JsonObject object = uploadBean.getSdkParam();
								if (object == null) {
									object = new JsonObject();
								}
								object.addProperty("failReason", failReason);
								uploadBean.setSdkParam(object);
								handleUploadBeanDefaultValue(uploadBean);
								data = gson.toJson(uploadBean);
							} else {
								Gson gson = new Gson();
								GSBean gsBean = gson.fromJson(data, GSBean.class);
								JsonObject sourceObj = gsBean.getSource();
								JsonObject baseAttrObj = sourceObj.get(Params.CONSTVALUE[216]).getAsJsonObject();
								if (baseAttrObj == null) {
									logger.debug("把历史失败原因插入baseAttr为空");
								} else {
									logger.debug("把历史失败原因插入baseAttr不为空");
									//获取出失败原因的json
									JsonElement failReasonElement = baseAttrObj.get(Params.CONSTVALUE[241]);
									if (failReasonElement == null) {
										//没有之前上报记录
										baseAttrObj.addProperty(Params.CONSTVALUE[241], failReason);
										sourceObj.add(Params.CONSTVALUE[216], baseAttrObj);
									} else {
										//之前有上报失败记录
										String oldReasons = failReasonElement.getAsString();

										// Old format: reasons accumulate in the baseAttr object.
										// For example, stored "code-500-a;" plus new "code-400-b;"
										// gives "code-500-a;code-400-b;", and a reason already
										// present is not added again.
										if (!oldReasons.contains(failReason)) {
											String newReasons = oldReasons + failReason;
											baseAttrObj.addProperty(Params.CONSTVALUE[241], newReasons);
											sourceObj.add(Params.CONSTVALUE[216], baseAttrObj);
										}
									}
								}
								gsBean.setSource(sourceObj);
								data = gson.toJson(gsBean);
							}
						} catch (Exception e) {
							logger.error("occur exception: " + e);
						}
					}
					dataList.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		logger.debug((isHistory ? "history failed data counts: " : "current failed data counts: ") + count);

		// Clearing the flag here makes later reportFailData calls skip the history query.
		if (isHistory && count == 0) {
			bHasHistoryFailData = false;
		}
	}

	/**
	 * Replaces nulls with empty strings or empty JsonObjects. accountId, humanId and gameAccountId
	 * are also blanked when they equal "0". The serialized record therefore has no null fields.
	 */
	private static void handleUploadBeanDefaultValue(UploadDataBean uploadBean) {

			if (uploadBean.getSessionId() == null) {
				uploadBean.setSessionId("");
			}

			if (uploadBean.getAdid() == null) {
				uploadBean.setAdid("");
			}

			String accountId = uploadBean.getAccountId();
			if (accountId == null || "0".equals(accountId)) {
				uploadBean.setAccountId("");
			}

			String humanId = uploadBean.getHumanId();
			if (humanId == null || "0".equals(humanId)) {
				uploadBean.setHumanId("");
			}

			if (uploadBean.getAllianceId() == null) {
				uploadBean.setAllianceId("");
			}

			if (uploadBean.getParam() == null) {
				uploadBean.setParam(new JsonObject());
			}

			String gameAccountId = uploadBean.getGameAccountId();
			if (gameAccountId == null || "0".equals(gameAccountId)) {
				uploadBean.setGameAccountId("");
			}

			if (uploadBean.getLogType() == null) {
				uploadBean.setLogType("");
			}

			if (uploadBean.getSdkParam() == null) {
				uploadBean.setSdkParam(new JsonObject());
			}

			if (uploadBean.getShortId() == null) {
				uploadBean.setShortId("");
			}

	}

	/**
	 * Resends stored failed records synchronously on the calling thread. History rows are read
	 * first, then current ones, up to 50 each. They are then sent in batches of at most 1000
	 * through the path that isNewGS selects.
	 */
	public static void reportFailData() {
		Context context = KarmaSDK.getInstance().getContext();
		logger.debug("start report failed data at " + KarmaSDK.getInstance().getFirstLoginTime());

		List<String> uploadDataList = new ArrayList<String>();
		getUploadDataFromDataBase(uploadDataList, true, KarmaSDK.getInstance().isNewGS(), context);
		getUploadDataFromDataBase(uploadDataList, false, KarmaSDK.getInstance().isNewGS(), context);

		int count = uploadDataList.size();
		int part = count / 1000;
		int remainder = count % 1000;

		if (count != 0) {
			logger.debug("total failed data counts: " + count);
			// Batch count rounds up. For example, 2500 records give 2 full parts plus remainder
			// 500, so 3 batches; 2000 records give exactly 2.
			part = remainder != 0 ? part + 1 : part;
			for (int j = 0; j < part; j++) {
				List<String> dataList =  new ArrayList<String>();
				for (int i = 0 ; i < 1000; i++) {
					int index = j * 1000 + i;

					// In the last batch, indexes past the remainder are skipped, so remainder 500
					// keeps i from 0 to 499; full batches take all 1000.
					if (!(j == part - 1 && remainder != 0 && i > remainder - 1)) {
						logger.debug("数据当前索引" + index);
						dataList.add(uploadDataList.get(index));
					}
				}

					try {
						// List.toString joins the JSON strings with ", " inside brackets, which
						// forms JSON array text because each element is a JSON object; the same
						// string is signed and sent.
						String jsonStr = dataList.toString();
						String time = GameHelp.getThirteenTime();
						if (KarmaSDK.getInstance().isNewGS()) {
							String gameKey = GameHelp.getGSKey();
							String sign = gameKey + "-" + time + "-" + jsonStr;

							final String signMD5 = MD5Util.md5Hex(sign);

							// Signatures here are built the same way as in uploadNewData and
							// uploadData, so each server path gets the same scheme as a fresh
							// upload.
							connectDataServerV2(time, jsonStr, signMD5, context);

						} else {
							String rp = GameHelp.getGRp();
							String sign = String.format(Params.CONSTVALUE[148], jsonStr, time, rp);
							String signMD5 = MD5Util.md5Hex(sign);

							connectDataServer(time, jsonStr, signMD5, context);

						}

					} catch (Exception e) {
						logger.error("occur exception: " + e);
					}

			}

		} else {
			logger.debug("not found failed data.");
		}

		logger.debug("finished report failed data.");
	}
}
