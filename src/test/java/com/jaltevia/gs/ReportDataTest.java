/*
 * Checks that ReportData.uploadNewData, given a game account id of "0", clears that field to an
 * empty string while leaving the account id as it was.
 */
package com.jaltevia.gs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jaltevia.bean.UploadDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ReportData's handling of the records it uploads. */
@RunWith(RobolectricTestRunner.class)
public class ReportDataTest {

    @Test
    public void aGameAccountIdOfZeroIsBlankedAndTheAccountIdKept() {
        Context context = RuntimeEnvironment.getApplication();
        UploadDataBean bean = new UploadDataBean(context);
        bean.setAccountId("10086");
        bean.setGameAccountId("0");

        // The first argument is null here. The asserts read the same bean afterwards, so they rely
        // on the method changing the bean that is passed in.
        ReportData.uploadNewData(null, context, bean);

        assertEquals("10086", bean.getAccountId());
        assertEquals("", bean.getGameAccountId());
    }
}
