/*
 * Signs the user in to Google Play Games and turns the current player into a third-party identity
 * for a login, account switch or bind. The flow runs onCreate → setupParameter → startSignIn,
 * which signs out, then startSignInIntent, then onActivityResult, then retrievePlayerInfo, then
 * onPlayerCompleteTask, then handleLoginResult. The actionType and signInClient fields carry state
 * between these steps. Every failure goes through quitAndCallbackCancel, which reports a cancel
 * and closes the screen. A success calls the switch or bind helper for the matching actionType and
 * then closes.
 */
package com.jaltevia.user.acc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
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
 * google play service screen
 */
public class GoogleGameServiceActivity extends BaseKarmaActivity {
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Request code for the sign-in intent. onActivityResult treats any other code as a cancel.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Stays "" if reading the extras throws, and may become null if the key is absent. Every
     * comparison in handleLoginResult puts the literal first, so a null value never throws there.
     */
    private String actionType = "";
    private GoogleSignInClient signInClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before startSignIn, because it creates signInClient; if it fails, startSignIn
        // finds the client null and cancels.
        setupParameter();
        showDialog();
        startSignIn();
    }

    /**
     * setup some parameter
     */
    private void setupParameter() {
        try {
            // Throws when the intent carries no extras; the catch below then leaves signInClient
            // null.
            actionType = getIntent().getExtras().getString(Params.CONSTVALUE[11]);
            logger.debug("setup parameter actionType: %s", actionType);
            //init GoogleSignInClient
            signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * start google sign in
     */
    private void startSignIn() {
        //sign out first
        logger.debug("start sign out");
        if (signInClient == null) {
            logger.error("GoogleSignInClient is null");
            quitAndCallbackCancel();
            return;
        }
        // The sign-in intent is started whatever the sign-out outcome. Clearing the cached account
        // first means the intent never reuses the account that was signed in last time.
        signInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task != null) {
                            logger.debug("complete sign out, success: %s", task.isSuccessful());
                        }
                        //start sign in
                        startSignInIntent();
                    }
                });
    }

    /**
     * start sign in
     */
    private void startSignInIntent() {
        logger.debug("start google signIn intent.");
        // Assumes signInClient is non-null; both callers reach this only after checking it.
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("handle google sign in result, resultCode: %s, requestCode: %s.", resultCode, requestCode);
        // An unexpected request code is not ignored: it ends the screen with a cancel callback.
        if (requestCode != RC_SIGN_IN) {
            logger.warn("mismatched request code: %s, expected: %s", requestCode, RC_SIGN_IN);
            quitAndCallbackCancel();
            return;
        }

        //get result
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            logger.warn("Auth.GoogleSignInApi.getSignInResultFromIntent() is null");
            quitAndCallbackCancel();
            return;
        }

        if (result.isSuccess()) {
            logger.debug("google sign in success and retrieve player info");
            retrievePlayerInfo(result.getSignInAccount());
        } else {
            int statusCode = result.getStatus().getStatusCode();
            // A user cancel and any other failure both end with the same cancel callback; only the
            // log level differs.
            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                logger.warn("Sign in action cancelled by user");
            } else {
                logger.error("Sign in fail: %s", result.getStatus().getStatusCode());
            }
            quitAndCallbackCancel();
        }
    }

    /**
     * retrieve player
     * @param account GoogleSignInAccount
     */
    private void retrievePlayerInfo(GoogleSignInAccount account) {
        if (account != null) {
            logger.debug("google sign in account name: %s, id: %s.", account.getDisplayName(), account.getId());
        } else {
            logger.debug("google sign in account is null.");
        }
        // A null account is passed through as-is; a null client here also ends in a cancel.
        PlayersClient playersClient = Games.getPlayersClient(this, account);
        if (playersClient == null) {
            logger.warn("Games.getPlayersClient() is null");
            quitAndCallbackCancel();
            return;
        }
        // Completion is handed to onPlayerCompleteTask, which owns the rest of the flow.
        playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            /**
             * callback
             * @param task present a task
             */
            @Override
            public void onComplete(Task<Player> task) {
                onPlayerCompleteTask(task);
            }
        });
    }

    /**
     * complete retrieve player info
     * @param task Task<Player>
     */
    private void onPlayerCompleteTask(Task<Player> task) {
        // A null task returns without a callback and without closing the screen.
        if (task == null) {
            return;
        }
        try {
            // getResult throws if the task failed; the catch below turns that into a cancel.
            Player player = task.getResult();
            if (player == null) {
                logger.error("not find player");
                quitAndCallbackCancel();
                return;
            }
            String displayName = player.getDisplayName();
            String playerId = player.getPlayerId();
            logger.debug("google play games login success, displayName: %s, playerId: %s", displayName, playerId);
            //handle result
            handleLoginResult(playerId, displayName);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("occur exception: " + e);
            quitAndCallbackCancel();
        }
    }

    /**
     * user cancel login and callback to game
     */
    private void quitAndCallbackCancel(){
        // Shared exit for every failure in this screen: it reports an unsuccessful callback with
        // status 999 and a fixed message, then closes.
        CallbackHisoka.getInstance().handleCallback(actionType,
                false, null, 999, Params.CONSTVALUE[25]);
        closeActivity();
    }

    /**
     * handle login result
     * @param thirdUserId third user id
     * @param thirdUserName third user name
     */
    private void handleLoginResult(String thirdUserId, String thirdUserName) {
        // Both the player id and the display name must be non-empty; a player with an id but a
        // blank name is reported as a cancel.
        if (thirdUserId == null || TextUtils.isEmpty(thirdUserId)
                || thirdUserName == null || TextUtils.isEmpty(thirdUserName)) {
            quitAndCallbackCancel();
            return;
        }
        //result
        if ("login".equals(actionType)) {
            logger.debug("no need to handle when login.");
        } else if ("switchLogin".equals(actionType)) {
            logger.debug("start switch to sdk server.");
            // The Play Games player id becomes the third-party user id, and the service type comes
            // from Params.CONSTVALUE[73].
            LoginUtils.switchUser(thirdUserName,
                    thirdUserId,
                    Params.CONSTVALUE[73],
                    "",
                    this);
        } else if ("bind".equals(actionType)) {
            logger.debug("start bind to sdk server.");
            // bindThirdUser takes the empty string before the service type, the reverse of the
            // switchUser argument order.
            BindUtils.bindThirdUser(thirdUserName, thirdUserId, "", Params.CONSTVALUE[73], this);
        }
        // Reached for every actionType, including an unrecognised one, which closes the screen
        // with no callback from this class.
        closeActivity();
    }

    //try silentSignIn
    private void signInSilently() {
        // Tries sign-in with no UI. On success it goes straight to retrievePlayerInfo; on failure
        // it falls back to the interactive intent.
        if (signInClient == null) {
            return;
        }
        signInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task == null) {
                            return;
                        }
                        try {
                            if (task.isSuccessful()) {
                                GoogleSignInAccount account = task.getResult();
                                retrievePlayerInfo(account);
                            } else {
                                logger.debug("gms silent login fail, try again");
                                startSignInIntent();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error("occur exception: " + e);
                            quitAndCallbackCancel();
                        }
                    }
                }
        );
    }

}
