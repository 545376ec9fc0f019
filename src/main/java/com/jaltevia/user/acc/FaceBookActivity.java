/*
 * Runs a Facebook login inside a short-lived activity and turns the outcome into a bind or
 * switch-login call, or into a failure reported through CallbackHisoka. onCreate reads the action
 * type, registers a login callback, logs out and starts a read-permission login, and
 * onActivityResult forwards the result to the callback manager. On success, a Graph me request
 * fetches the name and picture and caches them, then doLogin passes the token, user id and
 * nickname on according to the action type. isFinishedCallback records that an outcome was
 * handled, and onDestroy reports a cancel when it was not.
 */
package com.jaltevia.user.acc;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.util.BindUtils;
import com.jaltevia.user.util.LoginUtils;
import com.jaltevia.user.view.BaseKarmaActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceBookActivity extends BaseKarmaActivity {
    private static final ILogger logger = LogFactory.getLogger();

    private String nickName = "";// nick name which come from face book.

    private String actionType;// action type, such as bind or switch login.

    private AccessToken accessToken = null;// access token which come from face book.

    private CallbackManager callbackManager;// callback manager for face book.

    private final LoginManager loginManager = LoginManager.getInstance();// login manager for face book.

    private final List<String> permissionList = new ArrayList<String>();// list for permission which will be used.

    private boolean isFinishedCallback = false;// whether the result callback has already been delivered.

    @Override
    protected void onDestroy() {
        super.onDestroy();

        logger.debug("activity destroy");
        // Covers exits with no outcome, such as the activity being destroyed before Facebook
        // answers. Code 999 with CONSTVALUE[25] matches what onCancel reports.
        if (!isFinishedCallback) {
            logger.warn("Not finished callback, manually invoke user cancel");

            CallbackHisoka
                    .getInstance()
                    .handleCallback(actionType, false, null, 999, Params.CONSTVALUE[25]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        logger.debug("activity receive result, request code: %s, result code: %s", requestCode, resultCode);
        // Without this forwarding the registered FacebookCallback never fires. callbackManager is
        // assigned in onCreate before the login starts.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.debug("activity create, sdk version: %s", FacebookSdk.getSdkVersion());

        try {
            setupParameters();

            callbackManager = CallbackManager.Factory.create();

            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    logger.debug("user cancel");

                    // The flag is set before finish so onDestroy does not report a second cancel.
                    isFinishedCallback = true;
                    CallbackHisoka
                            .getInstance()
                            .handleCallback(actionType, false, null, 999, Params.CONSTVALUE[25]);

                    FaceBookActivity.this.finish();
                }

                @Override
                public void onError(FacebookException error) {
                    logger.error("occur error: " + error);

                    isFinishedCallback = true;
                    // Code 400 with the error text appended to CONSTVALUE[246] separates an SDK
                    // error from a user cancel, which uses 999.
                    CallbackHisoka
                            .getInstance()
                            .handleCallback(actionType, false, null, 400, Params.CONSTVALUE[246] + error.toString());

                    FaceBookActivity.this.finish();
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Kept in a field because the asynchronous Graph callback and doLogin read it
                    // later. onSuccess leaves isFinishedCallback to doLogin.
                    accessToken = loginResult.getAccessToken();

                    logger.debug("facebook login success: %s, grantedPermissions: %s, deniedPermissions: %s",
                            accessToken, loginResult.getRecentlyGrantedPermissions(), loginResult.getRecentlyDeniedPermissions());

                    retrieveNickName();
                }
            });

            logger.debug("start to logout.");
            // Logging out first clears any current Facebook access token, so the login below runs
            // afresh for this request.
            loginManager.logOut();

            logger.debug("start to login with permission: %s", permissionList);
            // The outcome returns through onActivityResult into the callback registered above.
            loginManager.logInWithReadPermissions(this, permissionList);
        } catch (Exception e) {
            logger.error("occur exception: " + e);

            // The Facebook flow never started, so failure is reported at once, the activity
            // finishes and onDestroy will not report a second time.
            isFinishedCallback = true;
            CallbackHisoka
                    .getInstance()
                    .handleCallback(actionType, false, null, 999, Params.CONSTVALUE[25]);

            FaceBookActivity.this.finish();
        }
    }

    private void setupParameters() {
        try {
            isFinishedCallback = false;

            // A missing extras bundle throws here. The exception is logged and actionType stays
            // null, so doLogin later takes neither branch.
            actionType = getIntent().getExtras().getString(Params.CONSTVALUE[11]);
            logger.debug("action type: %s", actionType);

            // Filled only while empty, so a repeated call adds no duplicates. user_friends is
            // requested only when the SDK's friend-list switch is on.
            if (permissionList.size() == 0) {
                permissionList.add("public_profile");

                if (KarmaSDK.getInstance().getFbListSwitch()) {
                    permissionList.add("user_friends");
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    private void retrieveNickName() {
        try {
            Profile.fetchProfileForCurrentAccessToken();

            GraphRequest.GraphJSONObjectCallback cb = new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                    onCompletedRetrieveNickName(jsonObject, response);
                }
            };

            // Runs asynchronously; onCompletedRetrieveNickName carries the flow on when the
            // request finishes.
            GraphRequest request = GraphRequest.newMeRequest(accessToken, cb);

            Bundle params = new Bundle();
            //获取用户信息
            params.putString("fields", "id,name,picture");
            request.setParameters(params);

            request.executeAsync();
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * Every path ends in doLogin. Success takes the Graph name (empty if absent) and caches it. An
     * error response falls back to the current Profile name. An exception keeps whatever nickname
     * was already set.
     */
    private void onCompletedRetrieveNickName(JSONObject jsonObject, GraphResponse response) {
        try {
            logger.debug("response: %s", response);
            if (response.getError() == null) {
                logger.debug("object: %s", jsonObject);

                nickName = jsonObject.optString("name", "");

                saveData(jsonObject);
                doLogin(accessToken);
            } else {
                // The profile can still be null if the fetch started above has not finished;
                // nickName then keeps its previous value.
                Profile profile = Profile.getCurrentProfile();
                if (profile != null) {
                    nickName = profile.getName();
                    logger.debug("nick name: %s", nickName);
                }
                doLogin(accessToken);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            // profile.getName() may have stored null, which is replaced with empty before it is
            // passed on.
            if (nickName == null) {
                nickName = "";
            }
            doLogin(accessToken);
        }
    }

    /**
     * Writes the user id, CONSTVALUE[4], the nickname, CONSTVALUE[291] and the icon URL to
     * KarmaFb_Me only when picture.data exists. This is the same layout FaceBookUtils writes and
     * reads back by user id.
     */
    private void saveData(JSONObject jsonObject) {
        JSONObject picture = jsonObject.optJSONObject("picture");
        if (picture != null) {
            JSONObject data = picture.optJSONObject("data");
            if (data != null) {

                String iconUrl = data.optString("url");
                GameUtils.setValueforSPByFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me",
                        accessToken.getUserId() + Params.CONSTVALUE[4] + nickName + Params.CONSTVALUE[291] + iconUrl);
            }
        }

    }

    /**
     * Sets isFinishedCallback before finish so onDestroy does not also report a cancel. The bind
     * and switch helpers receive this activity and CONSTVALUE[131].
     */
    private void doLogin(AccessToken accessToken) {
        String token = accessToken.getToken();
        String userId = accessToken.getUserId();

        // Only "bind" and "switchLogin" lead to a call. Any other value, including null, just logs
        // and finishes with no result reported.
        if ("bind".equals(actionType)) {
            logger.debug("start bind facebook: %s, name: %s", userId, nickName);
            BindUtils.bindThirdUser(nickName, userId, token, Params.CONSTVALUE[131], this);
        } else if ("switchLogin".equals(actionType)) {
            logger.debug("start switch facebook: %s", userId);
            LoginUtils.switchUser(nickName, userId, Params.CONSTVALUE[131], token, this);
        } else {
            logger.debug("do not need react for: " + actionType);// unexpected action type
        }

        isFinishedCallback = true;
        FaceBookActivity.this.finish();
    }
}
