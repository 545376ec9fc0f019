/*
 * Reports a finished purchase to the server on a background thread. It builds a string to sign and
 * an RSA-encrypted JSON payload from the order, stores both in the local database under the
 * transaction id, then posts them. Based on the reply it either deletes the stored row or keeps
 * it. A transaction-id map held by KarmaSDK stops the same order from being reported twice. Each
 * branch also sends a funnel event through GameUtils.uploadPayExceptionPunnel, so callers learn
 * the outcome only through the database and those events.
 */
package com.jaltevia.user.util;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.PlatformInfoBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.core.RSAUtils;
import com.jaltevia.user.core.PluginManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

	/**
	 * Returns at once after starting a new thread. origionData goes into the encrypted payload
	 * unchanged, and gameV, castleV, roleid and roleV only feed PlatformInfoBean.
	 */
	public static void TaskUploadGooglePayByConsume(final UserOrder infor,
			final String channelTransId, final String origionData, final String gameV,
			final String castleV, final String roleid, final String roleV) {

		Thread thread = new Thread() {
			public void run() {
				try {
					Activity activity = PluginManager.getInstance()
							.getActivity();
					// Without a host activity the cp, app and channel ids cannot be read, so the
					// report is dropped without any funnel event.
					if (activity == null || infor == null) {
						return;
					}
					// Builds the string to sign from twelve order fields, in the order the format
					// constant expects, with the amount boxed as a Double. It is computed before
					// the empty-id and duplicate checks, so even an order skipped below still pays
					// for one signature.
					String signSource = String.format(Params.CONSTVALUE[207],
							infor.getTransId(),// 客户订单
							channelTransId, // 渠道订单
							infor.getGoodsName(), // 商品名字
							GameHelp.getCpId(activity),// cpid
							GameHelp.getAppId(activity), // appid
							infor.getAppName(),// app名字
							infor.getCpName(), // cp名字
							infor.getUserId(), // 用户id
							infor.getMarkMsg(), // 自定义参数
							Double.valueOf(infor.getAmount()), // 金额
							infor.getCurrency(), // 货币
							infor.getNoticeUrl()); // HttpNotifyUrl
					LogHelper.out("GooglePlayActivity -- 辅助测试", signSource);
					// Signed with the order's private key; the result is both stored locally and
					// sent next to the encrypted payload.
					String signedData = RSAUtils.sign(signSource,
							infor.getRSA_PRIVATE());

					JSONObject jsonObject = new JSONObject();
					// TextUtils.isEmpty is true for null as well as for an empty string. Either
					// way the id cannot serve as the map key or the database key, so the order is
					// logged as a funnel event and dropped.
					if (TextUtils.isEmpty(infor.getTransId())) {
						// 空订单不上报
						System.out.println("GooglePlayActivity -- Karmasgame空订单，忽略上报");
						GameUtils.uploadPayExceptionPunnel(
								KarmaSDK.getInstance().getContext(),
								"TransIdNull", "330010", "SdkPayFunnel",
								"Karmasgame空订单");
						return;
					}
					// The id is recorded in the map right after this check and before the upload.
					// A later call for the same order is therefore skipped even when the earlier
					// upload did not succeed.
					if (KarmaSDK.getInstance().getPayTransIdMap()
							.containsKey(infor.getTransId())) {
						// 已经上报的订单不再重复上报
						System.out.println("GooglePlayActivity -- Karmasgame服务端订单已上报，忽略重复上报:"
								+ infor.getTransId());
						GameUtils.uploadPayExceptionPunnel(
								KarmaSDK.getInstance().getContext(),
								"PayTransIdMap", "330010", "SdkPayFunnel",
								"Karmasgame服务端订单已上报");
						return;
					}
					LogHelper.out("Jaltevia ", "infor-appname:"
							+ infor.getAppName() + ",infor-cpname:"
							+ infor.getCpName());
					KarmaSDK.getInstance().getPayTransIdMap()
							.put(infor.getTransId(), true); // 放入已经上报列表
					// The payload mixes order fields, device identifiers and the package name; the
					// JSON key names come from the constant table.
					jsonObject.putOpt(Params.CONSTVALUE[62],
							infor.getTransId());
					jsonObject.putOpt(Params.CONSTVALUE[35], channelTransId);
					jsonObject.putOpt(Params.CONSTVALUE[47],
							infor.getGoodsName()); // 商品名字
					jsonObject.putOpt(Params.CONSTVALUE[21], infor.getUserId()); // 用户id
					jsonObject.putOpt(Params.CONSTVALUE[49],
							infor.getMarkMsg()); // 自定义参数
					jsonObject.putOpt(Params.CONSTVALUE[14],
							infor.getAmount() + ""); // 金额
					jsonObject.putOpt(Params.CONSTVALUE[43],
							infor.getCurrency()); // 货币
					jsonObject.putOpt(Params.CONSTVALUE[51],
							infor.getNoticeUrl()); // HttpNotifyUrl
					jsonObject.putOpt(Params.CONSTVALUE[52], origionData); // 原始支付数据
					jsonObject.putOpt(Params.CONSTVALUE[55],
							infor.getServerId()); // 区服
					jsonObject.putOpt(Params.CONSTVALUE[294],
							infor.getProductId());
					jsonObject.putOpt(Params.CONSTVALUE[67],
							infor.getLanguage()); // 语言
					jsonObject.putOpt(Params.CONSTVALUE[41],
							GameHelp.getCpId(activity)); // cpid
					jsonObject.putOpt(Params.CONSTVALUE[31],
							GameHelp.getAppId(activity)); // appid
					jsonObject.putOpt(Params.CONSTVALUE[32],
							infor.getAppName()); // app名字
					jsonObject.putOpt(Params.CONSTVALUE[42],
							infor.getCpName()); // cp名字
					jsonObject.putOpt(Params.CONSTVALUE[36],
							GameHelp.getChannelId(activity)); // 渠道id

					jsonObject.putOpt(Params.CONSTVALUE[45],
							GameHelp.getDeviceCode());
					jsonObject.putOpt(Params.CONSTVALUE[110],
							GameHelp.getAndroidID(activity));
					jsonObject.putOpt(Params.CONSTVALUE[18],
							GameHelp.getCountry()); // 国家
					jsonObject.putOpt(Params.CONSTVALUE[65],
							activity.getPackageName()); // 包名

					// A null pay type throws here, and the outer catch reports it after the id is
					// already in the map. Only the exact string "subs" gives goodsType "1"; any
					// other value gives "0".
					if (infor.getPayType().equals("subs")) {
						jsonObject.putOpt("goodsType", "1");
					} else {
						jsonObject.putOpt("goodsType", "0");
					}
					PlatformInfoBean platformInfoBean = new PlatformInfoBean(
							activity, gameV, castleV, roleV, roleid);

					// PlatformInfoBean is nested as a JSON string rather than as an object, so it
					// arrives quoted inside the payload.
					jsonObject.putOpt("platformInfo",
							new Gson().toJson(platformInfoBean));
					LogHelper.out("GooglePlayActivity-", "encrypt:"
							+ jsonObject.toString());
					String encryptedKarmasgAccount = RSAUtils.encrypt(
							jsonObject.toString().trim().getBytes(),
							infor.getRSA_PUBLIC());

					// The signed and encrypted pair is saved before the network call, keyed by
					// transaction id. The reply handling below then decides whether that row is
					// deleted or kept.
					DataSDK sdk = new DataSDK(KarmaSDK.getInstance()
							.getContext());
					sdk.setTransId(infor.getTransId());
					sdk.setSignedData(signedData);
					sdk.setEncryptedData(encryptedKarmasgAccount);
					KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insert(
							Params.CONSTVALUE[95], sdk);

					// The request carries a one-element array holding the signature and the
					// ciphertext, serialized into a single form value.
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonTemp = new JSONObject();
					jsonTemp.putOpt(Params.CONSTVALUE[57], signedData);
					jsonTemp.putOpt(Params.CONSTVALUE[46],
							encryptedKarmasgAccount);
					jsonArray.put(jsonTemp);
					HashMap<String, String> data = new HashMap<String, String>();
					data.put(Params.CONSTVALUE[44], jsonArray.toString());
					LogHelper.out("GooglePlayActivity -- ", "开始上报订单");

					LogHelper.out("payStep",
							"查漏单第三步，订单开始上报--" + data.toString());

					GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance()
							.getContext(), "TaskUploadGooglePayByConsume",
							"330010", "SdkPayFunnel", "开始上报订单" + channelTransId);

					String httpUrl = GameHelp.getUserUrl()
							+ Params.INTERFACE[14];

					// jsonObject is reused to hold the HTTP reply; from here on it no longer holds
					// the payload.
					jsonObject = ConnectionNet.connectServiceForPay(httpUrl,
							data, KarmaSDK.getInstance().getContext());
					// Success has two levels: the outer code must be 200, and then the reply body
					// is parsed, where either status or payCode equal to 200 counts. For example,
					// status 500 with payCode 200 still deletes the local row.
					int resultCode = jsonObject.optInt(Params.CONSTVALUE[26]);
					if (resultCode == 200) {
						String resutlBack = jsonObject
								.optString(Params.CONSTVALUE[27]);
						LogHelper.out("GooglePlayActivity -- -支付上报结果：",
								resutlBack);
						GameUtils.uploadPayExceptionPunnel(KarmaSDK
								.getInstance().getContext(),
								"TaskUploadGooglePayResult", "330010",
								"SdkPayFunnel", "支付上报结果" + channelTransId);
						try {
							JSONObject resultJson = new JSONObject(resutlBack);
							int status = resultJson.optInt(Params.CONSTVALUE[54]);
							int payCode = resultJson
									.optInt(Params.CONSTVALUE[74]);

							if (status == 200 || payCode == 200) {

								boolean isFirstCharge = resultJson.optBoolean(
										"isFirstCharge", false);
								LogHelper.out("GooglePlayActivity -- ",
										"删除google订单" + infor.getTransId()
												+ "," + "是否首充"
												+ isFirstCharge);

								LogHelper.out("payStep",
										"查漏单第四步，订单上报完成，删除本地订单");
								// On success the stored row is removed, and updatePayInfo is
								// called with the order's sdkId rather than its transaction id.
								KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).deleteOneData(Params.CONSTVALUE[95],
										infor.getTransId());
								KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updatePayInfo(infor.getSdkId());

							} else {
								// On a business failure the row stays in the database; only its
								// value is set to an empty string.
								KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateOneData(Params.CONSTVALUE[95],
										infor.getTransId(), "");
							}

						} catch (JSONException e) {

							// A reply body that cannot be parsed is handled like a business
							// failure: a callback-exception event is sent and the row is kept.
							GameUtils.uploadPayExceptionPunnel(KarmaSDK
									.getInstance().getContext(),
									"TaskUploadCallBackException", "330010",
									"SdkPayFunnel", e.toString() + channelTransId);
							KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateOneData(Params.CONSTVALUE[95],
									infor.getTransId(), "");

							e.printStackTrace();
						}

					} else {

						// For a non-200 outer code, the event carries the code, the raw reply and
						// the channel order id, and the row is kept.
						GameUtils.uploadPayExceptionPunnel(KarmaSDK
								.getInstance().getContext(),
								"TaskUploadCallBackError", "330010",
								"SdkPayFunnel", "订单上报失败：" + resultCode + "--"
										+ jsonObject.toString() + "--" + channelTransId);
						KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateOneData(Params.CONSTVALUE[95],
								infor.getTransId(), "");
					}
				} catch (Exception e) {
					// Other exceptions end here with only a funnel event, including those from
					// signing, encryption, the database insert or a null pay type. By then the
					// transaction id may already be in the duplicate map.
					GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance()
							.getContext(),
							"TaskUploadGooglePayByConsumeException", "330010",
							"SdkPayFunnel", e.toString());
					e.printStackTrace();
				}
			}

		};
		thread.start();
	}
}
