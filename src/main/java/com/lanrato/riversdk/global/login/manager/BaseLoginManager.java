/*
 * Runs a player's login from request to result. A guest login signs the device id and posts it. A
 * Facebook or Google login first runs that platform's sign-in, then posts the account to the
 * server. Every reply ends in handleCallbackSuccess, which stores the session, saved type and
 * cache and hands the game a flat string map, while transport errors go through
 * handleCallbackNetError, which can replay a cached reply instead. Platform sign-ins finish later,
 * so the host activity must forward onActivityResult here. Binding and logout reuse the same
 * sign-in and session-clearing steps.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.cloudsettings.dao.CloudSettingsDao;
import com.lanrato.riversdk.core.login.cache.LoginCache;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.endpoints.ApiPaths;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.platform.PlatformUtils;
import com.lanrato.riversdk.request.LoginRequestCallback;
import com.lanrato.riversdk.storage.UserTypeStore;
import com.lanrato.riversdk.url.UrlManager;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The login flow of the SDK's normal mode: guest login by device id, Facebook and Google sign-in
 * through their SDKs and then the server, binding, logout, and the login cache when the server
 * can't be reached. LeisureLoginManagerImpl (leisure mode) overrides the entry points.
 * <p>
 * Server login replies are {"result": 1, "msg", "data": {UID, LOGIN_ACCOUNT, LOGIN_TOKEN, ...}};
 * a refusal is result 0 with the error in "code" and "msg", and ERROR_CODE / ERROR_CODE_V2 in data.
 */
public class BaseLoginManager {

    private static final String TAG = "BaseLoginManager";

    /**
     * Sign-in screens answer onActivityResult with this request code (Google).
     */
    public static final int RC_GOOGLE_SIGN_IN = 37002;

    /**
     * requestAuthFacebookApi modes: use the signed-in Facebook account when there is one, or
     * always ask the user.
     */
    public static final int AUTH_MODE_CURRENT = 0;
    public static final int AUTH_MODE_ASK = 1;

    /**
     * Created anew by each interactive Facebook sign-in and null until the first one, so
     * onActivityResult forwards nothing before then and only the latest manager gets results.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Holds at most one waiting Google sign-in. A second requestAuthGoogleApi overwrites it, and
     * onActivityResult clears it before answering so a result is delivered only once.
     */
    private ResultCallback<Map<String, String>> pendingGoogleAuth;

    // ---------------------------------------------------------------- entry points

    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "autoLogin");
        String saved = UserTypeStore.getInstance().getSavedUserType(activity);
        UserType userType = UserType.toUserType(saved);
        // Neither a missing saved type nor MIGRATE_CODE can be resumed without the user, so both
        // become a guest login on this device; a saved FACEBOOK_TYPE, for example, goes to
        // doLoginAction unchanged.
        if (userType == UserType.NULL_TYPE || userType == UserType.MIGRATE_CODE) {
            userType = UserType.ANYNOMOUS_TYPE;
        }
        doLoginAction(activity, userType, null, callback);
    }

    /**
     * Picks the login path by type, checking the network first so an offline start can still
     * succeed from the login cache.
     */
    public void doLoginAction(Activity activity, UserType loginType, DataBundle dataBundle,
                              ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "doLoginAction " + loginType);
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            String errorMsg = ResourceUtils.getString(activity, "g1_network_error_notice");
            // Only the guest account's cache key (the device id) is known without signing in.
            String uniqueId = loginType == UserType.ANYNOMOUS_TYPE ? CoreSdk.getInstance().uniqueId() : null;
            // No request was built, so the entity is null; 10001 is the same code requestLogin
            // uses for transport errors.
            handleCallbackNetError(activity, loginType, uniqueId, null, 10001, errorMsg, callback);
            return;
        }
        if (loginType == UserType.ANYNOMOUS_TYPE) {
            directLogin(activity, callback);
        } else if (PlatformUtils.isThirdPlatLogin(loginType)) {
            // Only platform logins record an auth step; the request itself is tracked later in
            // requestLogin for every type.
            trackAuth(loginType);
            // A null bundle becomes an empty Bundle, so requestAuthFacebookApi reads
            // FB_EXTEND_PERMISSIONS as false and asks only for public_profile.
            auth(activity, loginType, dataBundle == null ? new Bundle() : dataBundle.getData(), callback);
        } else if (callback != null) {
            callback.onFailure(-1, ResourceUtils.getString(activity, "r1_user_cancel"));
        }
    }

    /**
     * Signs the current account out: a Facebook account through requestServerLogoutFacebook, the
     * others locally. The answer's map carries "isLogout" "1".
     */
    public void logout(final Context context, final UserType userType, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "logout " + userType);
        // The Facebook path needs an Activity; with a plain Context a Facebook account falls
        // through to the local logout below.
        if (userType == UserType.FACEBOOK_TYPE && context instanceof Activity) {
            requestServerLogoutFacebook((Activity) context, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> result) {
                    // The platform is signed out only after the server step answers success; on
                    // failure or error the caller hears it and nothing is cleared here.
                    platformLogout(context, userType, null);
                    if (callback != null) {
                        callback.onSuccess(1, LoginStateManager.getInstance().processServerParams(result));
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailure(statusCode, errorMsg);
                    }
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    if (callback != null) {
                        callback.onError(statusCode, errorMsg);
                    }
                }
            });
            return;
        }
        platformLogout(context, userType, null);
        if (callback != null) {
            // No server reply exists on this path, so processServerParams gets null.
            callback.onSuccess(1, LoginStateManager.getInstance().processServerParams(null));
        }
    }

    /**
     * Normal mode keeps no server session for Facebook: the logout is local.
     */
    public void requestServerLogoutFacebook(Activity activity, ResultCallback<Map<String, String>> callback) {
        // Only clears local state and always answers success, so logout's failure and error
        // branches matter only when an override answers them.
        clearLoginInfo(activity);
        if (callback != null) {
            callback.onSuccess(1, new HashMap<String, String>());
        }
    }

    /**
     * The server couldn't be reached: log in from the cached result of this account when the
     * cache is on and holds one, else report the error.
     */
    public void handleCallbackNetError(Activity activity, UserType type, String uniqueId,
                                       RequestEntity requestEntity, int errorCode, String errorMsg,
                                       ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "handleCallbackNetError " + type);
        // The option defaults to true. When it is off, the cache is never consulted and the error
        // reaches the caller unchanged.
        LoginCache cache = CoreSdk.getInstance().options().getBoolData("RiverSDK.OpenLoginCache", true)
                ? LoginCacheManager.INSTANCE.getCache(type, uniqueId) : null;
        if (cache == null) {
            if (callback != null) {
                callback.onError(errorCode, errorMsg);
            }
            return;
        }
        // Replays the stored reply with fromCache true, so toResultMap sets offlineLogin "1" and
        // no new cache is written. The user type comes from the cache entry, not the requested
        // type.
        handleCallbackSuccess(activity, cache.getUserType(), uniqueId, cache.getLoginResult(), true, callback);
        // Reported after the caller has already been answered with the cached login.
        LoginCacheManager.INSTANCE.reportEvent(uniqueId, type, errorMsg, cache);
    }

    public void loginFailedCallback(Activity activity, UserType userType, boolean isRegister, int code,
                                    String msg, JSONObject data, ResultCallback<Map<String, String>> callback) {
        // handleCallbackSuccess always passes false, so its refusals are tracked as login
        // failures.
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(code, msg);
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(userType, code, msg);
        }
        // The wrapper drops the 0 and uses the server's code. msg is passed as the message, so for
        // code 1002 and msg "denied" the caller gets onFailure(1002, "denied").
        getHandleFailResultCallback(code, msg, data, callback).onFailure(0, msg);
    }

    /**
     * Logs the Facebook account in on the server (normal mode's endpoint).
     */
    public void requestServerForFacebook(final Activity activity, final String userId, String accessToken,
                                         String businessToken, boolean isAutoLogin,
                                         final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerForFacebook");
        // The session's login type is set before the request and stays set even if the login
        // fails.
        UserSession.getInstance().setLoginType("fb");
        String timeStamp = TimeUtils.timeStamp();
        DataBundle gameInfo = CoreSdk.getInstance().gameInfo();
        String appId = gameInfo.getStringData("FACEBOOK_APP_ID");
        String gameCode = gameInfo.getStringData("GAMECODE");
        // The current session's user id, which is empty before any login.
        String uid = UserSession.getInstance().userId();
        // The signature covers these values in exactly this order, followed by SECRETKEY. Every
        // part except the key also goes into the bundle.
        String sign = EncryptUtils.encrypt(appId + businessToken + accessToken + uid + gameCode + timeStamp
                + gameInfo.getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        // The logged-in id, or the device id when there is none (see getCompatibleLoginId).
        bundle.putString("autoLoginId", getCompatibleLoginId(activity));
        bundle.putString("uid", uid);
        bundle.putString("accessToken", accessToken);
        bundle.putString("appId", appId);
        bundle.putString("businessToken", businessToken);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameInfo.getStringData("PRODUCTID"));
        bundle.putString("sign", sign);
        // The Facebook user id, not uid, is passed as the id that keys the login cache.
        requestLogin(activity, ApiPaths.facebookLogin, bundle, UserType.FACEBOOK_TYPE, userId, callback);
    }

    /**
     * Shows "welcome back" with the account's name when the server's settings ask for it; the
     * callback hears when it closes (at once when it isn't shown).
     */
    public void showWelcomeToast(Activity activity, WelcomeDialog.Callback callback) {
        Map<String, String> params = LoginStateManager.getInstance().getLoginParams();
        // Shown only for a live activity, a stored login map and a cloud setting of "1". Missing
        // any of them skips straight to onDismiss.
        boolean show = activity != null && !activity.isFinishing() && params != null
                && "1".equals(CloudSettingsDao.load(activity).getShowWelcomeDialog());
        if (show) {
            // The dialog greets the player by the loginAccount field that toResultMap stored.
            new WelcomeDialog(activity, params.get("loginAccount"), callback).show();
        } else if (callback != null) {
            // A null callback is allowed; handleCallbackSuccess passes null after every login.
            callback.onDismiss();
        }
    }

    // ---------------------------------------------------------------- steps

    /**
     * Guest login: the server makes or finds the account of this device's id.
     */
    public void directLogin(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "directLogin");
        UserSession.getInstance().setLoginType("guest");
        final String uniqueId = CoreSdk.getInstance().uniqueId();
        String timeStamp = TimeUtils.timeStamp();
        DataBundle gameInfo = CoreSdk.getInstance().gameInfo();
        String gameCode = gameInfo.getStringData("GAMECODE");
        // The signature covers device id, game code and timestamp, then SECRETKEY, in that order.
        String sign = EncryptUtils.encrypt(uniqueId + gameCode + timeStamp + gameInfo.getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("uniqueId", uniqueId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameInfo.getStringData("PRODUCTID"));
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        // The device id is also the cache key, matching the id doLoginAction uses for an offline
        // guest start.
        requestLogin(activity, ApiPaths.directLogin, bundle, UserType.ANYNOMOUS_TYPE, uniqueId, callback);
    }

    /**
     * Signs in with the platform's SDK, then logs that account in on the server. A cancelled
     * sign-in answers onFailure(-1, r1_user_cancel).
     */
    public void auth(final Activity activity, UserType loginType, Bundle bundle,
                     final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "auth " + loginType);
        // Read once, before sign-in. When the flag is set, Facebook always prompts and the server
        // call is not marked auto. handleCallbackSuccess resets the flag to false after any login.
        final boolean asked = UserTypeStore.getInstance().isThirdLoginPending(activity);
        ResultCallback<Map<String, String>> authCallback = new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> account) {
                // Branches on the account map's userType, not loginType. Only the Google map
                // carries GOOGLE_TYPE; every other map is treated as Facebook.
                if (UserType.GOOGLE_TYPE.name().equals(account.get("userType"))) {
                    requestServerForGoogle(activity, account.get("userId"), account.get("userName"), callback);
                } else {
                    requestServerForFacebook(activity, account.get("userId"), account.get("accessToken"),
                            account.get("businessToken"), !asked, callback);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Every sign-in failure, whatever its code or message, is reported to the game as
                // a user cancel.
                if (callback != null) {
                    callback.onFailure(-1, ResourceUtils.getString(activity, "r1_user_cancel"));
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(statusCode, errorMsg);
                }
            }
        };
        if (loginType == UserType.FACEBOOK_TYPE) {
            requestAuthFacebookApi(activity, asked ? AUTH_MODE_ASK : AUTH_MODE_CURRENT, bundle, authCallback);
        } else if (loginType == UserType.GOOGLE_TYPE) {
            requestAuthGoogleApi(activity, authCallback);
        } else if (callback != null) {
            callback.onFailure(-1, ResourceUtils.getString(activity, "r1_user_cancel"));
        }
    }

    /**
     * Facebook sign-in. With AUTH_MODE_CURRENT a signed-in, unexpired account is used as it is;
     * otherwise the Facebook login runs (its answer comes through onActivityResult). Success
     * answers userId, accessToken, businessToken and userType; a cancel answers onFailure.
     */
    public void requestAuthFacebookApi(Activity activity, int authMode, Bundle bundle,
                                       final ResultCallback<Map<String, String>> callback) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        // The fast path answers at once, before this method returns, and never creates a callback
        // manager.
        if (authMode == AUTH_MODE_CURRENT && current != null && !current.isExpired()) {
            callback.onSuccess(1, facebookAccount(current));
            return;
        }
        // A fresh manager per sign-in. The previous one is dropped, so results meant for it no
        // longer reach its callback.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callback.onSuccess(1, facebookAccount(loginResult.getAccessToken()));
            }

            @Override
            public void onCancel() {
                // Cancel and error both answer onFailure(-1, ...), and auth and bind then turn
                // either one into a user cancel.
                callback.onFailure(-1, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(-1, String.valueOf(error));
            }
        });
        // Drops the current Facebook token so the login below starts anew instead of reusing it.
        loginManager.logOut();
        // FB_EXTEND_PERMISSIONS adds user_friends to the requested read permissions; absent or
        // false, only public_profile is asked.
        boolean extend = bundle != null && bundle.getBoolean("FB_EXTEND_PERMISSIONS", false);
        loginManager.logInWithReadPermissions(activity, extend
                ? Arrays.asList("public_profile", "user_friends") : Arrays.asList("public_profile"));
    }

    /**
     * Builds the account map under the keys that auth and requestServerBind read: userType,
     * userId, accessToken and businessToken.
     */
    private static Map<String, String> facebookAccount(AccessToken token) {
        Map<String, String> account = new HashMap<>();
        account.put("userType", UserType.FACEBOOK_TYPE.name());
        account.put("userId", token.getUserId());
        account.put("accessToken", token.getToken());
        // The business token is the account's id across the publisher's apps; this app's id serves.
        account.put("businessToken", token.getUserId());
        return account;
    }

    /**
     * Google sign-in through the sign-in screen; its answer comes through onActivityResult.
     */
    public void requestAuthGoogleApi(Activity activity, ResultCallback<Map<String, String>> callback) {
        // Stored before the sign-in screen starts so onActivityResult can find the waiting flow.
        pendingGoogleAuth = callback;
        // Default sign-in options give the account id and basic profile that onActivityResult
        // reads.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    /**
     * Hands sign-in screens' answers to the Facebook and Google flows waiting for them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Google is matched by its request code; every other code is handed to the Facebook
        // callback manager, if one exists.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            ResultCallback<Map<String, String>> callback = pendingGoogleAuth;
            // Cleared before answering, so a repeated result for the same request finds no
            // callback and returns.
            pendingGoogleAuth = null;
            if (callback == null) {
                return;
            }
            try {
                // getResult throws ApiException when the sign-in did not produce an account,
                // including when the user cancels.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                Map<String, String> params = new HashMap<>();
                params.put("userType", UserType.GOOGLE_TYPE.name());
                params.put("userId", account.getId());
                params.put("userName", account.getDisplayName());
                callback.onSuccess(1, params);
            } catch (ApiException e) {
                // A cancel maps to -1, as on the Facebook side. Other status codes pass through,
                // though auth and bind turn any failure into a user cancel.
                callback.onFailure(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ? -1 : e.getStatusCode(),
                        String.valueOf(e.getMessage()));
            }
            return;
        }
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs the Google account in on the server.
     */
    public void requestServerForGoogle(final Activity activity, final String googleId, String googleName,
                                       final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "requestServerForGoogle");
        // Marks the session's login type before the request, as the Facebook path does with "fb".
        UserSession.getInstance().setLoginType("gp");
        String timeStamp = TimeUtils.timeStamp();
        DataBundle gameInfo = CoreSdk.getInstance().gameInfo();
        String gameCode = gameInfo.getStringData("GAMECODE");
        String uid = UserSession.getInstance().userId();
        // The signature covers Google id, uid, game code and timestamp, then SECRETKEY, in that
        // order.
        String sign = EncryptUtils.encrypt(googleId + uid + gameCode + timeStamp + gameInfo.getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("googleId", googleId);
        bundle.putString("googleName", googleName);
        bundle.putString("uid", uid);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameInfo.getStringData("PRODUCTID"));
        bundle.putString("sign", sign);
        // The Google id keys the login cache for this account.
        requestLogin(activity, ApiPaths.googleLogin, bundle, UserType.GOOGLE_TYPE, googleId, callback);
    }

    /**
     * Binds a Facebook or Google account to the logged-in account: sign in with the platform,
     * then the server's bind endpoint. Success answers the account's map and makes the platform
     * the saved login type.
     */
    public void bind(final Activity activity, final UserType userType, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "bind " + userType);
        final Map<String, String> login = LoginStateManager.getInstance().getLoginParams();
        // Needs a stored login and a platform type. The callback is used without a null check here
        // and below, so it must not be null.
        if (login == null || !PlatformUtils.isThirdPlatLogin(userType)) {
            callback.onFailure(0, "not logged in");
            return;
        }
        ResultCallback<Map<String, String>> authCallback = new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> account) {
                // The login map captured when bind started is what the bind request signs, even if
                // the state changed meanwhile.
                requestServerBind(activity, userType, login, account, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(-1, ResourceUtils.getString(activity, "r1_user_cancel"));
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                callback.onError(statusCode, errorMsg);
            }
        };
        trackAuth(userType);
        if (userType == UserType.FACEBOOK_TYPE) {
            // Always prompts, so the user can choose an account other than any already signed in.
            requestAuthFacebookApi(activity, AUTH_MODE_ASK, new Bundle(), authCallback);
        } else {
            // Every platform type other than Facebook is signed in through Google.
            requestAuthGoogleApi(activity, authCallback);
        }
    }

    /**
     * Sends a login request; the reply (or a transport error, through the cache fallback) is
     * handled as the login of id under type.
     */
    private void requestLogin(final Activity activity, String path, Bundle bundle, final UserType type, final String id,
                              final ResultCallback<Map<String, String>> callback) {
        // The entity is kept so a transport error can hand it to handleCallbackNetError.
        final RequestEntity entity = RequestEntity.obtain(bundle);

        // Login requests pass false for this flag; requestServerBind passes true.
        HttpClient.getInstance().request(activity, UrlManager.getInstance().getUrl(1, path), entity, false,
                new LoginRequestCallback(type, new ApiCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // id, not the session's uid, is what the reply is cached under.
                        handleCallbackSuccess(activity, type, id, result, callback);
                    }

                    @Override
                    public void callbackError(String error) {
                        // Every transport error gets 10001, whatever the error text says.
                        handleCallbackNetError(activity, type, id, entity, 10001, error, callback);
                    }
                }));
        // Tracked right after the request is issued, before any reply arrives.
        trackRequestLogin(type);
    }

    private void requestServerBind(final Activity activity, final UserType userType, Map<String, String> login,
                                   final Map<String, String> account, final ResultCallback<Map<String, String>> callback) {
        String timeStamp = TimeUtils.timeStamp();
        DataBundle gameInfo = CoreSdk.getInstance().gameInfo();
        String gameCode = gameInfo.getStringData("GAMECODE");
        // uid and token come from the stored login map, not from UserSession.
        String uid = login.get("userId");
        String token = login.get("token");
        String thirdId = account.get("userId");
        // The signature covers uid, token, platform id, game code and timestamp, then SECRETKEY,
        // in that order.
        String sign = EncryptUtils.encrypt(uid + token + thirdId + gameCode + timeStamp + gameInfo.getStringData("SECRETKEY"));

        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("token", token);
        bundle.putString("thirdId", thirdId);
        bundle.putString("thirdName", account.get("userName"));
        bundle.putString("accessToken", account.get("accessToken"));
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameInfo.getStringData("PRODUCTID"));
        bundle.putString("sign", sign);

        // Any type other than Facebook uses the Google bind endpoint.
        String path = userType == UserType.FACEBOOK_TYPE ? ApiPaths.facebookBind : ApiPaths.googleBind;
        HttpClient.getInstance().request(activity, UrlManager.getInstance().getUrl(1, path), RequestEntity.obtain(bundle), true,
                new LoginRequestCallback(userType, new ApiCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // A refusal goes straight to the caller with the server's code and
                        // message, without loginFailedCallback's tracking.
                        if (result.optInt("result") != 1) {
                            callback.onFailure(result.optInt("code"), result.optString("msg"));
                            return;
                        }
                        // Not from the cache, so offlineLogin is "0".
                        Map<String, String> params = toResultMap(userType, result.optJSONObject("data"), false);
                        // Unlike a login, the session's user id and the login cache aren't touched
                        // here. Only the login map and saved type change, so the next autoLogin
                        // resumes with the platform.
                        LoginStateManager.getInstance().setLoginState(params);
                        UserTypeStore.getInstance().saveUserType(activity, userType);
                        callback.onSuccess(1, params);
                    }

                    @Override
                    public void callbackError(String error) {
                        // Transport errors answer onError with 10001, and no cached fallback is
                        // tried here.
                        callback.onError(10001, error);
                    }
                }));
    }

    /**
     * A login reply from the server (or the cache). result 1 logs the account in: session,
     * saved type, cache, and the map the game gets; anything else goes to loginFailedCallback.
     */
    public void handleCallbackSuccess(Activity activity, UserType type, String uniqueId, JSONObject result,
                                      ResultCallback<Map<String, String>> callback) {
        // A live server reply, so fromCache is false and the result is cached.
        handleCallbackSuccess(activity, type, uniqueId, result, false, callback);
    }

    public void handleCallbackSuccess(Activity activity, UserType type, String uniqueId, JSONObject result,
                                      boolean fromCache, ResultCallback<Map<String, String>> callback) {
        // A null reply is reported as an error rather than as a refusal.
        if (result == null) {
            if (callback != null) {
                callback.onError(10001, "empty reply");
            }
            return;
        }
        if (result.optInt("result") != 1) {
            loginFailedCallback(activity, type, false, result.optInt("code"), result.optString("msg"), result.optJSONObject("data"),
                    callback == null ? new IgnoredResult() : callback);
            return;
        }
        JSONObject data = result.optJSONObject("data");
        Map<String, String> params = toResultMap(type, data, fromCache);
        // Session id, saved type, pending flag and login state are all set before
        // showWelcomeToast, which reads the login map set just above.
        UserSession.getInstance().setUserId(params.get("userId"));
        UserTypeStore.getInstance().saveUserType(activity, type);
        // Clearing the flag means the next Facebook auth uses the signed-in account without
        // prompting.
        UserTypeStore.getInstance().setThirdLoginPending(activity, false);
        LoginStateManager.getInstance().setLoginState(params);
        if (!fromCache) {
            // Only server replies are cached, keyed by uniqueId and stamped in seconds; 123456789
            // ms stores 123456.
            LoginCacheManager.INSTANCE.saveCache(type, new LoginCache(uniqueId, type, result, System.currentTimeMillis() / 1000));
        }
        RiverDataMonitor.getInstance().trackLoginSuccess(type, fromCache);
        showWelcomeToast(activity, null);
        if (callback != null) {
            // The caller hears success only after every store step and the welcome check have run.
            callback.onSuccess(1, params);
        }
    }

    /**
     * The map the game gets for a login: the account's fields under the SDK's names.
     */
    protected static Map<String, String> toResultMap(UserType type, JSONObject data, boolean fromCache) {
        Map<String, String> params = new HashMap<>();
        // A null data object yields empty strings for every field, except the bind flags, which
        // default to "0".
        JSONObject fields = data == null ? new JSONObject() : data;
        params.put("userId", fields.optString("UID"));
        params.put("loginAccount", fields.optString("LOGIN_ACCOUNT"));
        params.put("pid", fields.optString("PID"));
        params.put("token", fields.optString("LOGIN_TOKEN"));
        params.put("timeStamp", fields.optString("TIMESTAMP"));
        params.put("sign", fields.optString("sign"));
        // The user type is the one this login ran under, not a value from the server.
        params.put("userType", type.name());
        params.put("originUserType", fields.optString("ORIGIN_USER_TYPE"));
        params.put("registerTime", fields.optString("REGISTER_TIME"));
        // An absent IS_BIND_FB or IS_BIND_GP reads as "0", meaning not bound.
        params.put("isBindFacebook", fields.optString("IS_BIND_FB", "0"));
        params.put("isBindGoogle", fields.optString("IS_BIND_GP", "0"));
        params.put("offlineLogin", fromCache ? "1" : "0");
        return params;
    }

    /**
     * Wraps the caller's callback so a failure carries the server's code and message.
     */
    public ResultCallback<Map<String, String>> getHandleFailResultCallback(final int code, final String msg, JSONObject data,
                                                                          final ResultCallback<Map<String, String>> callback) {
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                // Success and error pass through unchanged; only failure is rewritten.
                callback.onSuccess(statusCode, result);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // The status code is always replaced by the server's code. An empty message falls
                // back to the server's msg, so onFailure(0, "") with code 1002 and msg "denied"
                // becomes onFailure(1002, "denied").
                callback.onFailure(code, StringUtils.isEmpty(errorMsg) ? msg : errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                callback.onError(statusCode, errorMsg);
            }
        };
    }

    /**
     * ERROR_CODE 1: the server no longer accepts the platform's sign-in. The platform is signed
     * out, so the next login asks again.
     */
    public void handleLoginErrorCode1(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Signs out and clears the session before reporting, so the next login asks for the
        // platform again. The callback must not be null.
        platformLogout(activity, userType, null);
        callback.onFailure(0, ResourceUtils.getString(activity, "r1_third_login_invalid"));
    }

    /**
     * ERROR_CODE_V2 200: the platform account's request failed. When the user didn't ask for it
     * (an auto login with the saved platform), the guest account logs in instead.
     */
    public void handleThirdTypeRequestFailed(Activity activity, UserType userType, boolean fallbackToGuest,
                                             String msg, ResultCallback<Map<String, String>> callback) {
        // With a null activity the guest retry can't run, so the failure is reported instead.
        if (fallbackToGuest && activity != null) {
            platformLogout(activity, userType, null);
            // The same callback is reused, so the caller gets the guest login's answer instead of
            // this failure.
            doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, callback);
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * Signs out of the platform's SDK and forgets the logged-in account.
     */
    public void platformLogout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        // Google sign-out needs an Activity; with a plain Context the Google account stays signed
        // in, but the local state below is still cleared.
        if (userType == UserType.FACEBOOK_TYPE) {
            LoginManager.getInstance().logOut();
        } else if (userType == UserType.GOOGLE_TYPE && context instanceof Activity) {
            GoogleSignIn.getClient((Activity) context,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
        }
        // Local login state is cleared for every type, including guest.
        clearLoginInfo(context);
        if (callback != null) {
            callback.onSuccess(1, new HashMap<String, String>());
        }
    }

    /**
     * The id the server knows this player by for auto login: the logged-in user id, or the
     * device id before any login.
     */
    public String getCompatibleLoginId(Context context) {
        String uid = UserSession.getInstance().userId();
        // Before any login the session id is empty, so the device id is used; e.g. an empty uid
        // yields the value of uniqueId().
        return StringUtils.isEmpty(uid) ? CoreSdk.getInstance().uniqueId() : uid;
    }

    public void clearLoginInfo(Context context) {
        // The single place through which logout and platform sign-out clear the stored login map.
        LoginStateManager.getInstance().clearLoginState(context);
    }

    public void trackAuth(UserType userType) {
        // Records the start of a platform sign-in, for both login and bind.
        RiverDataMonitor.getInstance().trackAuth(userType);
    }

    public void trackRequestLogin(UserType userType) {
        // Records a login request for the given type, including guest.
        RiverDataMonitor.getInstance().trackRequestLogin(userType);
    }

    /**
     * For replies nobody waits for (the background refresh after a cached login).
     */
    private static class IgnoredResult implements ResultCallback<Map<String, String>> {
        /**
         * Every answer is dropped, so a refusal routed here is still tracked by
         * loginFailedCallback but reaches no caller.
         */
        @Override
        public void onSuccess(int statusCode, Map<String, String> result) {
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
        }
    }
}
