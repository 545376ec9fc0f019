/*
 * Fills a ThirdService.RequestParameter with a nickname, a third-party user id, a platform tag and
 * a token, and checks that the JSON from toMap carries the id as thirdUid and the token as
 * thirdToken.
 */
package com.jaltevia.user.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request body ThirdService's bind and switch send. */
@RunWith(RobolectricTestRunner.class)
public class ThirdServiceTest {

    @Test
    public void bindAndSwitchBodyCarriesTheThirdPartyToken() {
        ThirdService.RequestParameter parameter = new ThirdService.RequestParameter();
        parameter.nickName = "Ann";
        parameter.userId = "fb1";
        parameter.platformTag = "Facebook";
        parameter.token = "fb-token";

        // optString gives an empty string for a missing key, so a dropped field fails the value
        // comparison instead of throwing.
        JSONObject body = parameter.toMap();

        assertEquals("fb1", body.optString("thirdUid"));
        assertEquals("fb-token", body.optString("thirdToken"));
    }
}
