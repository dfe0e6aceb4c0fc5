/*
 * Checks how PageCallManager turns missed-call pages into history rows, keeps them when the
 * singleton is rebuilt, and still opens the popup after an SMS-derived page. Pages are built with
 * TestSupport.calls, which pairs each caller with a time from at(). tearDown drops the singleton,
 * so each test starts without a loaded cache.
 */
package com.ralrerio.mca.database;

import static com.ralrerio.mca.TestSupport.calls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.SmsUtil;
import com.ralrerio.mca.view.activity.ActivityPopupDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of PageCallManager that the history and the popup rest on (J7, J8, J10). */
@RunWith(RobolectricTestRunner.class)
public class PageCallManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void historyMergesOneCallersNeighbouringPagesNewestFirstUnderDateHeaders() throws Exception {
        PageCallManager manager = PageCallManager.getInstance();
        // Three pages: one from 0908010001 on 2 March, and pages 2002 and 2003 from 0908010002 on
        // 1 March. Page 2003 gives that caller once in local form and once with 84.
        manager.executeDataMissCall(calls("0908010001", at("02/03/2024 10:00")), "2001", false, false);
        manager.executeDataMissCall(calls("0908010002", at("01/03/2024 12:00")), "2002", false, false);
        manager.executeDataMissCall(calls("0908010002", at("01/03/2024 11:00"), "84908010002", at("01/03/2024 08:00")),
                "2003", false, false);

        List<PageCallItem> rows = manager.getListPageCall();
        // Two date headers with pageId -1, each followed by its day's row, the 2 March day first.
        assertEquals(4, rows.size());
        assertEquals(-1L, rows.get(0).getPageId());
        assertEquals("84908010001", rows.get(1).getPhoneNumber());
        assertEquals(-1L, rows.get(2).getPageId());
        PageCallItem merged = rows.get(3);
        // The merged row keeps page 2002's id with a 1 added, the same pattern as 20041 for page
        // 2004 below.
        assertEquals(20021L, merged.getPageId());
        // One call from page 2002 and two from page 2003 merge, because both numbers normalise to
        // 84908010002.
        assertEquals(3, merged.getCallCount());
        assertEquals(Arrays.asList(at("01/03/2024 12:00"), at("01/03/2024 11:00"), at("01/03/2024 08:00")),
                merged.getListTime());
    }

    @Test
    public void pagesStoredBeforeTheCacheIsLoadedStayInTheHistory() throws Exception {
        PageCallManager.getInstance().executeDataMissCall(calls("0908010003", at("01/03/2024 09:00")), "2004", false, false);
        TestSupport.reset(); // a new process, woken by a push
        // The new process's first page must not hide the one stored before the reset.
        PageCallManager.getInstance().executeMca(calls("0908010004", at("02/03/2024 09:00")), "2005", false);
        List<PageCallItem> rows = PageCallManager.getInstance().getListPageCall();
        assertEquals(4, rows.size());
        // The older page comes last under its own date header, which makes four rows with the new
        // page.
        assertEquals("84908010003", rows.get(3).getPhoneNumber());
        TestSupport.reset(); // the call-back-later alarm wakes another new process
        // A fresh instance finds the page by id, so the lookup reads stored pages, not only what a
        // previous instance cached.
        assertEquals("84908010003", PageCallManager.getInstance().getPageCallItemByPageId(20041L).getPhoneNumber());
    }

    @Test
    public void afterTheInboxScanTheNextMissedCallsStillOpenThePopup() throws Exception {
        PreferenceUtil.setString(app, "prefs_config_filter_pattern", TestSupport.servers().mca.filterPattern);
        SmsUtil.parseSmsMca(app, "8066", "0908010005 called you 2 times, last at 08:30 01/02/2024.", true);
        assertEquals(1, PageCallManager.getInstance().getAllPageCallFromDB().size());
        PageCallManager.getInstance().executeMca(calls("0908010006", at("02/03/2024 09:00")), "2006", false);
        assertEquals(ActivityPopupDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The popup's current list holds only the new page, not the one from the inbox SMS.
        assertEquals(1, PageCallManager.getInstance().getCurrentListPageCall().size());
    }

    private static long at(String time) throws Exception {
        // Parsed in the JVM's default time zone, the same way the other tests build their expected
        // times.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(time).getTime();
    }
}
