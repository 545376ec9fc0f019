/*
 * Signs the user in with a Google account and passes the account id and display name on to a
 * login, account switch or bind. The flow runs onCreate → setupParameter → startSignIn, which
 * signs out, then startSignInIntent, then onActivityResult, then handleSignInResult, then
 * handleLoginResult. Every exit path closes through doClose, which sets isFinishedCallback. If the
 * activity is destroyed before that flag is set, onDestroy sends a cancel callback, so each launch
 * reports back exactly once. Unlike the Play Games screen, an API error other than a user cancel
 * is reported as a failure with its status code.
 */
package com.jaltevia.user.acc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.util.BindUtils;
import com.jaltevia.user.util.LoginUtils;
import com.jaltevia.user.view.BaseKarmaActivity;

/**
 * google login or sign in screen
 */
public class GoogleSignInActivity extends BaseKarmaActivity {
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Differs from the Play Games screen's 9001, so the two screens' results cannot be confused.
     */
    private static final int RC_SIGN_IN = 9002;
    private String actionType = "";
    private GoogleSignInClient signInClient = null;
    /**
     * Service type passed to the switch and bind helpers to label this identity source.
     */
    private static final String thirdServiceType = "GoogleSignIn";
    /**
     * Set only in doClose; onDestroy reads it to decide whether a callback still has to be sent.
     */
    private boolean isFinishedCallback = false;

    @Override
    protected void onDestroy(){
        super.onDestroy();
        logger.debug("activity destroy");
        // Covers destruction that did not go through doClose, so the caller still receives a
        // cancel.
        if(!this.isFinishedCallback){
            logger.warn("Not finished callback, manually invoke user cancel");
            CallbackHisoka.getInstance().handleCallback(actionType,
                    false, null, 999, Params.CONSTVALUE[25]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupParameter();
        showDialog();
        startSignIn();
    }

    /**
     * setup some parameter
     */
    private void setupParameter() {
        try {
            // Reset on each creation, so a new instance starts owing a callback.
            isFinishedCallback = false;
            actionType = getIntent().getExtras().getString(Params.CONSTVALUE[11]);
            logger.debug("setup parameter actionType: %s", actionType);
            //init GoogleSignInClient
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            signInClient = GoogleSignIn.getClient(this, gso);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }

    }

    /**
     * start google sign in
     */
    private void startSignIn() {
        //sign out first
        if (signInClient == null) {
            logger.error("GoogleSignInClient is null");
            quitAndCallbackCancel();
            return;
        }

        // As in the Play Games screen, the intent starts whether or not the sign-out succeeded.
        signInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        startSignInIntent();
                    }
                });
    }

    /**
     * start sign in
     */
    private void startSignInIntent() {
        logger.debug("start google signIn intent.");
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("handle google sign in result, resultCode: %s, requestCode: %s.", resultCode, requestCode);
        if (requestCode != RC_SIGN_IN) {
            logger.warn("mismatched request code: %s, expected: %s", requestCode, RC_SIGN_IN);
            quitAndCallbackCancel();
            return;
        }

        // The task built from the result intent is already complete, so handleSignInResult can
        // read it without waiting.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);
    }

    /**
     * handle google sign in result
     * @param completedTask Task<GoogleSignInAccount>
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Google sign-in errors surface as ApiException. A null account skips the log, but the
            // getId call below then throws, and the generic catch reports that as a cancel.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                logger.debug("account info, displayName: %s, id: %s, familyName: %s, givenName: %s",
                        account.getDisplayName(), account.getId(),
                        account.getFamilyName(), account.getGivenName());
            }
            //login
            handleLoginResult(account.getId(), account.getDisplayName());
        } catch (ApiException e) {
            //user cancel
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // A user cancel is reported as a cancel; any other status code goes to
                // quitAndCallbackFail with the code and message.
                logger.debug("user cancel login.");
                quitAndCallbackCancel();
            } else {
                logger.error("occur api exception: " + e);
                logger.debug("more error code click: https://developers.google.com/android/reference/com/google/android/gms/auth/api/signin/GoogleSignInStatusCodes");
                quitAndCallbackFail(e.getStatusCode(), e.getLocalizedMessage());
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            quitAndCallbackCancel();
        }
    }

    /**
     * login fail and callback to game
     * @param errorCode error code
     * @param msg error message
     */
    private void quitAndCallbackFail(int errorCode, String msg) {
        // Unlike quitAndCallbackCancel, this passes the real status code and message to
        // callbackFail.
        CallbackHisoka.getInstance().callbackFail(actionType, errorCode, msg);
        doClose();
    }

    /**
     * user cancel login and callback to game
     */
    private void quitAndCallbackCancel() {
        CallbackHisoka.getInstance().handleCallback(actionType,
                false, null, 999, Params.CONSTVALUE[25]);
        doClose();
    }

    /**
     *
     * @param thirdAccountID third account id
     * @param thirdAccountName third account name
     */
    private void handleLoginResult(String thirdAccountID, String thirdAccountName) {
        // An empty id or name is treated as a cancel rather than a failure.
        if (thirdAccountID == null || TextUtils.isEmpty(thirdAccountID)
                || thirdAccountName == null || TextUtils.isEmpty(thirdAccountName)) {
            quitAndCallbackCancel();
            return;
        }
        //result
        if ("login".equals(actionType)) {
            logger.debug("no need to handle when login.");
        } else if ("switchLogin".equals(actionType)) {
            logger.debug("start switch to sdk server, thirdUserId: %s, name: %s.", thirdAccountID, thirdAccountName);
            LoginUtils.switchUser(thirdAccountName,
                    thirdAccountID,
                    thirdServiceType,
                    "",
                    this);
        } else if ("bind".equals(actionType)) {
            logger.debug("start bind to sdk server, thirdUserId: %s, name: %s.", thirdAccountID, thirdAccountName);
            // Same argument order as in the Play Games screen, with the empty string before the
            // service type.
            BindUtils.bindThirdUser(thirdAccountName, thirdAccountID, "", thirdServiceType, this);
        }
        doClose();
    }

    /**
     * The flag is set before closing, so the onDestroy that follows does not send a second, cancel
     * callback.
     */
    private void doClose()
    {
        this.isFinishedCallback = true;
        closeActivity();
    }

}
