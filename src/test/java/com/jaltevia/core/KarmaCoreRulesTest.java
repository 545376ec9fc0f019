/*
 * Robolectric tests of rules in the Karma code: GameHelp's digit conversion and order expiry,
 * JsonUtil.sort, IdWorker ids, the castle level Karma.submitData leaves in GSSDK, the pay callback
 * list and GameApplication's base context. State shared through the KarmaSDK singleton drives the
 * order of calls: the digit tests call initSmallLanguageNumber first, and the pay test adds to the
 * shared callback list and clears it in finally.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.PayCB;
import com.jaltevia.core.implement.GameApplication;
import com.jaltevia.core.implement.Karma;
import com.jaltevia.gs.GSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Rules the Karma jobs rest on: digits of other scripts, order expiry, the signing key order, order
 * ids, the castle level of submitted data, pay callbacks and the application's base context.
 */
@RunWith(RobolectricTestRunner.class)
public class KarmaCoreRulesTest {

    @Test
    public void digitsOfOtherScriptsBecomeAsciiDigits() {
        // the table GameApplication builds at start
        KarmaSDK.getInstance().initSmallLanguageNumber();

        // Arabic-Indic, extended Arabic-Indic, Devanagari and Myanmar digits all become ASCII,
        // while letters, spaces and the hyphen pass through unchanged.
        assertEquals("2024-05 id17 x9", GameHelp.transferAlaboNumber("٢٠٢٤-۰۵ id१७ x၉"));
    }

    @Test
    public void anOrderIsValidForTheGivenDaysFromTheTimeItsIdStartsWith() {
        KarmaSDK.getInstance().initSmallLanguageNumber();
        long now = System.currentTimeMillis();
        // Timestamps six and eight days old fall on either side of the seven-day limit.
        // isOrderValid reads the time from the start of the id, followed here by 10086.
        String sixDaysOld = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", now - TimeUnit.DAYS.toMillis(6));
        String eightDaysOld = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", now - TimeUnit.DAYS.toMillis(8));

        assertTrue(GameHelp.isOrderValid(sixDaysOld + "10086", 7));
        assertFalse(GameHelp.isOrderValid(eightDaysOld + "10086", 7));
        // written with another script's digits
        assertTrue(GameHelp.isOrderValid(toArabicIndic(sixDaysOld) + "10086", 7));
        // An id that doesn't start with a timestamp is invalid.
        assertFalse(GameHelp.isOrderValid("GPA.3345-10086", 7));
    }

    @Test
    public void sortOrdersEveryObjectsKeysInPlace() {
        JsonElement json = JsonParser.parseString("{\"sign\":\"x\",\"amount\":1,\"extra\":{\"z\":1,\"b\":[{\"y\":2,\"c\":3}]}}");

        // Sorts the keys of every nested object, including objects inside arrays, and keeps array
        // order. The change happens in place, since the assertion reads json itself.
        JsonUtil.sort(json);

        assertEquals("{\"amount\":1,\"extra\":{\"b\":[{\"c\":3,\"y\":2}],\"z\":1},\"sign\":\"x\"}", json.toString());
    }

    @Test
    public void orderIdsCarryTheirMillisecondAndNeverRepeat() {
        Set<Long> ids = new HashSet<>();
        long lastMillis = System.currentTimeMillis();
        // With 12 sequence bits, at most 4096 ids fit in one millisecond, so 20000 ids must span
        // at least five milliseconds. The loop therefore checks rollover too.
        for (int i = 0; i < 20000; i++) {
            long id = IdWorker.getInstance().nextId();
            assertTrue(ids.add(id));
            // timestamp above 5 + 5 + 12 bits of datacenter, worker and sequence
            assertTrue(id >> 22 >= lastMillis);
            lastMillis = id >> 22;
        }
        // No id carries a millisecond later than the clock at the end.
        assertTrue(lastMillis <= System.currentTimeMillis());
    }

    @Test
    public void seasonAndFiveStarHeroEventsKeepTheCastleLevel() {
        DataBean bean = new DataBean();
        bean.setCastleLevel("12");
        bean.setCompleteSeason("3");
        bean.setFivestarHero("5");
        Karma karma = new Karma();

        // Each event must copy the bean's castle level into GSSDK.oldCastleLevel. Raising the
        // level between calls keeps the second check from passing on the first call's value.
        karma.submitData(bean, Params.EVENT_COMPLETE_SEASON);
        assertEquals("12", GSSDK.oldCastleLevel);
        bean.setCastleLevel("13");
        karma.submitData(bean, Params.EVENT_FIVESTAR_HERO);
        assertEquals("13", GSSDK.oldCastleLevel);
    }

    @Test
    public void aPayThatFailsBeforeItsTurnFailsItsOwnCallbackNotTheWaitingOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        PayCB waiting = payCB("waiting", results);
        // A callback is already waiting in the shared list when the new order is paid for.
        KarmaSDK.getInstance().getCPPayCBList().add(waiting);
        try {
            // an order without its notice URL
            new Karma().pay(activity, new UserOrder(), payCB("new", results));
            // Idling the main looper runs whatever pay posted there, so the callback results are
            // in before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            // Only the new order's callback fails, and the waiting callback stays in the list
            // untouched.
            assertEquals(List.of("new fail"), results);
            assertEquals(List.of(waiting), KarmaSDK.getInstance().getCPPayCBList());
        } finally {
            // The list belongs to the KarmaSDK singleton, so it is cleared even when an assertion
            // fails.
            KarmaSDK.getInstance().getCPPayCBList().clear();
        }
    }

    @Test
    public void anApplicationOutsideTheMainProcessStillGetsItsBaseContext() {
        // the process name can't be read here, as in a secondary process
        Context base = RuntimeEnvironment.getApplication();
        GameApplication app = new GameApplication() {
            {
                // An instance initializer in an anonymous subclass can call the protected
                // attachBaseContext.
                attachBaseContext(base);
            }
        };

        assertSame(base, app.getBaseContext());
        // getPackageName works through the attached context, so the application is usable even
        // without the process-name check.
        assertEquals(base.getPackageName(), app.getPackageName());
    }

    private static PayCB payCB(String name, List<String> results) {
        // Each result is recorded as "name outcome", which shows both which callback ran and how
        // it ended.
        return new PayCB() {
            public void onPaySuccess(String orderId) { results.add(name + " success"); }
            public void onPayFail() { results.add(name + " fail"); }
            public void onPayCancel() { results.add(name + " cancel"); }
        };
    }

    private static String toArabicIndic(String digits) {
        StringBuilder sb = new StringBuilder();
        for (char c : digits.toCharArray()) {
            // Shifts an ASCII digit into the Unicode block that starts at U+0660, so '7' becomes
            // '٧'. Only digits may be passed in.
            sb.append((char) ('٠' + (c - '0')));
        }
        return sb.toString();
    }
}
