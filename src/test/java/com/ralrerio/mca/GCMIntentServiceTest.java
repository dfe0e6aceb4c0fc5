/*
 * Feeds pushes straight into GCMIntentService as message extras and checks what each kind leaves
 * behind: the missed-call popup and history, a notification opening a link, a promotions
 * notification that opens Home, and stored config. Each test uses its own number on the test
 * servers. tearDown clears the added promotions and then resets shared state. Results are read
 * through Robolectric shadows of the application, the notification manager and pending intents.
 */
package com.ralrerio.mca;

import static com.ralrerio.mca.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lordetor.sdk.util.PreferenceElc;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.activity.ActivityPopupDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandIns;

/** Pushes as the push service delivers them (J7's MCA_Info, J19's types 1, 3 and 4) through GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private Application app;
    private StandIns servers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        servers = TestSupport.servers();
    }

    @After
    public void tearDown() {
        servers.mhss.clearPromotions();
        TestSupport.reset();
    }

    @Test
    public void mcaInfoPushBringsTheRecordedCallsToThePopupAndTheHistory() {
        String number = "84908000001";
        TestSupport.registered(app, number);
        long now = System.currentTimeMillis();
        // Two calls from the same caller a minute apart, so the popup should show one caller with
        // a count of (2).
        servers.mca.recordCall(number, "0908011111", "An", now - 60000);
        servers.mca.recordCall(number, "0908011111", "An", now);
        push("title", "MCA_Info");
        final Intent[] popup = {null};
        // The assignment inside the condition keeps the started intent once one appears.
        await(() -> (popup[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ActivityPopupDialog.class.getName(), popup[0].getComponent().getClassName());
        ActivityPopupDialog dialog = Robolectric.buildActivity(ActivityPopupDialog.class, popup[0]).setup().get();
        assertEquals("An", text(dialog, R.id.itemDialogTvName));
        assertEquals("0908011111", text(dialog, R.id.itemDialogTvPhoneNumber));
        assertEquals("(2)", text(dialog, R.id.itemDialogTvCountMissCall));

        List<PageCallItem> history = PageCallManager.getInstance().getListPageCall();
        // History has two entries: the first has page id -1, and the second holds the caller's
        // page with the latest call time and is marked read.
        assertEquals(2, history.size());
        assertEquals(-1L, history.get(0).getPageId());
        assertEquals(now, history.get(1).getLastTime());
        assertEquals(now, history.get(1).getListTime().get(0).longValue());
        assertEquals(true, history.get(1).isRead());
    }

    @Test
    public void pushDetailBecomesANotificationOpeningItsUrl() {
        TestSupport.signIn(app, "84908000002");
        String url = servers.mhss.addPushDetail("Offer", "Half price today", "http://example.com/offer");
        // The type 1 content is JSON whose url names the detail on the server. The service fetches
        // that detail and posts notification 1, and tapping it opens the detail's own link.
        push("type", "1", "title", "Offer", "content", "{\"url\":\"" + url + "\",\"client\":\"mca\"}");
        await(() -> notifications().getNotification(1) != null);
        Notification notification = notifications().getNotification(1);
        assertEquals("Offer", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("http://example.com/offer", open.getDataString());
    }

    @Test
    public void reloadPromotionPushNotifiesAndOpensHomeOnThePromotions() {
        TestSupport.registered(app, "84908000004");
        // The last-used tab is set to another tab, so landing on promotions has to come from the
        // push's intent, which carries -1 under its key.
        com.ralrerio.mca.util.PreferenceUtil.setInt(app, "prefs_current_tab_home", 1); // History was the last tab
        servers.mhss.addPromotion(908004, "Fresh deal", servers.base + "/promo/img", servers.base + "/promo/deal");
        push("type", "3", "title", "New promotions");
        // Idling the main looper runs the posted work, after which notification 2 is expected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification notification = notifications().getNotification(2);
        assertEquals("New promotions", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityHome.class.getName(), open.getComponent().getClassName());
        assertEquals(-1, open.getIntExtra("intent_key_1", 0));
        // The contacts permission is granted before Home is built. The promotions list fills
        // later, so the test waits for its one item.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, open).setup().get();
        com.malinskiy.superrecyclerview.SuperRecyclerView list = (com.malinskiy.superrecyclerview.SuperRecyclerView) home.findViewById(R.id.recycleListAds);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Fresh deal", text(list.getRecyclerView().getChildAt(0), R.id.tvItemTitleAds));
    }

    @Test
    public void reloadConfigPushStoresTheConfig() {
        TestSupport.signIn(app, "84908000003");
        push("type", "4", "title", "Config");
        // Type 4 makes the SDK fetch the config, and the test waits until the service address is
        // stored.
        await(() -> PreferenceElc.getString(app, "prefs_config_url_service", "").length() != 0);
        assertEquals(servers.base + "/mca", PreferenceElc.getString(app, "prefs_config_url_service", ""));
    }

    /** Delivers a push as the push service does: GCMIntentService started with the message extras. */
    private void push(String... extras) {
        Intent intent = new Intent();
        // Arguments are read as key, value pairs, so their count must be even.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // create and handleIntent run the service's work on the calling thread before push
        // returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads a text view from the activity's whole window.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
