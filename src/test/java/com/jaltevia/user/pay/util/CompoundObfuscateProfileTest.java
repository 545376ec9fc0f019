package com.jaltevia.user.pay.util;

import static org.junit.Assert.assertEquals;

import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The obfuscated profile id handed to the billing flow. */
@RunWith(RobolectricTestRunner.class)
public class CompoundObfuscateProfileTest {

    @Test
    public void anOrderWithoutRoleIdOrNoOrderGivesAValue() {
        KarmaSDK.getInstance().setGPRealProfile(true);
        try {
            // builder is a static member used again on each line, so every setUserOrder replaces
            // the order given before it.
            assertEquals("", CompoundObfuscateProfile.builder.setUserOrder(new UserOrder()).build().getCompoundedValue());
            assertEquals("", CompoundObfuscateProfile.builder.setUserOrder(null).build().getCompoundedValue());
        } finally {
            // KarmaSDK is a shared singleton, so the flag is reset in finally; otherwise it would
            // leak into the last assert and into other tests.
            KarmaSDK.getInstance().setGPRealProfile(false);
        }
        assertEquals("null#null", CompoundObfuscateProfile.builder.setUserOrder(null).build().getCompoundedValue());
    }
}
