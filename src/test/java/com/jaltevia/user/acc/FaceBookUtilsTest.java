/*
 * Calls FaceBookUtils.queryFriends in cases that must not leave a query marked as running: no
 * login, a login for a different Facebook id, and a matching login whose profile request fails or
 * has no picture. After each call the test reads the singleton's query status by reflection and
 * expects isQuery to be false. The @After method clears the current token so that a login does not
 * carry over into the next test.
 */
package com.jaltevia.user.acc;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The Facebook friends query (queryFriends) against the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FaceBookUtilsTest {

    /**
     * This is computed once when the class loads and passed as the third AccessToken argument, so
     * every token built in these tests carries the same value.
     */
    private static final long IN_AN_HOUR = System.currentTimeMillis() + 3600 * 1000L;

    @After
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void aQueryThatStartsNoRequestLeavesNoneInFlight() {
        // no Facebook login
        FaceBookUtils.queryFriends("u1", "fb1");
        assertFalse(queryInFlight());

        // logged in to another Facebook account than the recorded one
        AccessToken.setCurrentAccessToken(new AccessToken("token-2", "fb2", IN_AN_HOUR));
        FaceBookUtils.queryFriends("u1", "fb1");
        assertFalse(queryInFlight());
    }

    @Test
    public void aFailedProfileRequestLeavesNoQueryInFlight() {
        // the token's user is not the local account: the me request answers an error
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "fb1", IN_AN_HOUR));
        FaceBookUtils.queryFriends("u1", "fb1");
        assertFalse(queryInFlight());

        // the local account's profile has no picture
        RuntimeEnvironment.getApplication().getSharedPreferences("stub_accounts", Context.MODE_PRIVATE).edit()
                .putString("facebook.id", "fb1").putString("facebook.name", "Ann").commit();
        FaceBookUtils.queryFriends("u1", "fb1");
        assertFalse(queryInFlight());
    }

    private static boolean queryInFlight() {
        // Reads the private static mInstance and then its mQueryStatus; renaming either field in
        // FaceBookUtils breaks this helper.
        Object status = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(FaceBookUtils.class, "mInstance"),
                "mQueryStatus");
        return ReflectionHelpers.<Boolean>callInstanceMethod(status, "isQuery");
    }
}
