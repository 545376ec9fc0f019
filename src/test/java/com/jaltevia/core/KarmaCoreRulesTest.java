package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Rules the Karma jobs rest on: digits of other scripts, order expiry, and the signing key order. */
@RunWith(RobolectricTestRunner.class)
public class KarmaCoreRulesTest {

    @Test
    public void digitsOfOtherScriptsBecomeAsciiDigits() {
        // the table GameApplication builds at start
        KarmaSDK.getInstance().initSmallLanguageNumber();

        assertEquals("2024-05 id17 x9", GameHelp.transferAlaboNumber("٢٠٢٤-۰۵ id१७ x၉"));
    }

    @Test
    public void anOrderIsValidForTheGivenDaysFromTheTimeItsIdStartsWith() {
        KarmaSDK.getInstance().initSmallLanguageNumber();
        long now = System.currentTimeMillis();
        String sixDaysOld = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", now - TimeUnit.DAYS.toMillis(6));
        String eightDaysOld = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", now - TimeUnit.DAYS.toMillis(8));

        assertTrue(GameHelp.isOrderValid(sixDaysOld + "10086", 7));
        assertFalse(GameHelp.isOrderValid(eightDaysOld + "10086", 7));
        // written with another script's digits
        assertTrue(GameHelp.isOrderValid(toArabicIndic(sixDaysOld) + "10086", 7));
        assertFalse(GameHelp.isOrderValid("GPA.3345-10086", 7));
    }

    @Test
    public void sortOrdersEveryObjectsKeysInPlace() {
        JsonElement json = JsonParser.parseString("{\"sign\":\"x\",\"amount\":1,\"extra\":{\"z\":1,\"b\":[{\"y\":2,\"c\":3}]}}");

        JsonUtil.sort(json);

        assertEquals("{\"amount\":1,\"extra\":{\"b\":[{\"c\":3,\"y\":2}],\"z\":1},\"sign\":\"x\"}", json.toString());
    }

    private static String toArabicIndic(String digits) {
        StringBuilder sb = new StringBuilder();
        for (char c : digits.toCharArray()) {
            sb.append((char) ('٠' + (c - '0')));
        }
        return sb.toString();
    }
}
