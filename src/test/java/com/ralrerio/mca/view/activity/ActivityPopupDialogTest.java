/*
 * Drives the missed-call popup end to end under Robolectric. Each test feeds calls into
 * PageCallManager, or an MCA SMS into SmsUtil, and takes the intent that starts the popup from the
 * application's started-activity queue. It then builds ActivityPopupDialog from that intent and
 * taps its buttons. Page state lives in the PageCallManager singleton and in preferences, which
 * TestSupport.reset clears after every test. The call-back-later flow continues past the popup: it
 * goes through the scheduled alarm, the notification it posts and the intent that notification
 * carries.
 */
package com.ralrerio.mca.view.activity;

import static com.ralrerio.mca.TestSupport.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.util.ObjectSerializer;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.SmsUtil;
import com.ralrerio.mca.view.fragment.FragmentDialogCallBackLater;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** J9: the missed-call popup and its actions; J10: an MCA SMS in the popup and the history. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPopupDialogTest {
    /**
     * The Robolectric application shared by all tests; its shadow records started activities and
     * scheduled alarms.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by open() or directly in a test, always from the intent that PageCallManager or
     * SmsUtil started.
     */
    private ActivityPopupDialog popup;

    @After
    public void tearDown() {
        // Clears the singleton pages and the preferences so that no page or remind setting leaks
        // into the next test.
        TestSupport.reset();
    }

    @Test
    public void pagesSwipeCallBackMessageDetailAndClose() {
        long now = System.currentTimeMillis();
        // Three calls from two callers: one number called twice, and the newest call comes from
        // the other number.
        open("0908020001", now - 60000, "0908020001", now - 120000, "0908020002", now);
        // The title counts calls (3), while the first page shows the caller of the newest call.
        assertEquals("3 missed calls", text(R.id.dialogTvTitle));
        assertEquals("0908020002", text(R.id.itemDialogTvPhoneNumber));
        // A fourth call from a new number, with its own request id, reaches the popup while it is
        // open. Idling the main looper lets the update run before the checks.
        PageCallManager.getInstance().executeMca(calls("0908020005", now - 30000), "300101", false); // while it shows
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4 missed calls", text(R.id.dialogTvTitle));
        ViewPager pager = (ViewPager) popup.findViewById(R.id.pagerDialogAlert);
        // Pages are per caller, not per call: the 4 calls from 3 numbers make 3 pages.
        assertEquals(3, pager.getAdapter().getCount());
        // Showing page 1 marks it read. The first page was already read when it was shown, so
        // exactly 2 of the stored pages are read.
        pager.setCurrentItem(1);
        int read = 0;
        for (PageCallItem page : PageCallManager.getInstance().getAllPageCallFromDB()) read += page.isRead() ? 1 : 0;
        assertEquals(2, read);
        assertEquals(R.drawable.icon_010, shadowOf(((ImageView) popup.findViewById(R.id.imgPageCounting)).getDrawable()).getCreatedFromResId());

        // The page at position 1 belongs to the caller with two calls. The dial intent carries
        // that number, and so does the sms: intent below.
        click(R.id.btnDialogCall);
        Intent dial = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0908020001", dial.getAction() + " " + dial.getDataString());
        click(R.id.btnDialogMessage);
        Intent sms = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " sms:0908020001", sms.getAction() + " " + sms.getDataString());

        View detail = popup.findViewById(R.id.layoutDialogListDetail);
        // The detail button is a toggle. The first tap shows the call list and relabels the
        // button; the second tap hides the list again.
        click(R.id.btnDialogDetail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Collapse", text(R.id.tvDialogButtonDetail));
        click(R.id.btnDialogDetail);
        assertEquals(View.GONE, detail.getVisibility());

        // Closing finishes the popup and empties the current page list, so the next call starts a
        // fresh popup.
        click(R.id.btnDialogClose);
        assertTrue(popup.isFinishing());
        assertEquals(0, PageCallManager.getInstance().getCurrentListPageCall().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void remindLaterSetsAnAlarmWhoseReceiverPostsTheNotification() throws Exception {
        // A single call gives a single page, so the reminder is for this caller.
        open("0908020003", System.currentTimeMillis());
        click(R.id.btnDialogCallBackLater);
        // The reminder dialog is shown as a fragment under this tag, so the test can reach its
        // views.
        FragmentDialogCallBackLater dialog = (FragmentDialogCallBackLater) popup.getSupportFragmentManager()
                .findFragmentByTag("dialog_call_back");
        TestSupport.assertLabelsShow(dialog.getDialog().getWindow().getDecorView());
        ((NumberPicker) dialog.getDialog().findViewById(R.id.numberPickerDialogRemindMe)).setValue(3); // a tap, no scroll
        // Agreeing stores the picker value as time_remind and schedules the alarm. The alarm's
        // interval of 3600000 ms is one hour.
        dialog.getDialog().findViewById(R.id.btnDialogCallBackAgree).performClick();
        assertEquals(3, PreferenceUtil.getInt(app, "time_remind", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(3600000, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent runs its receiver. After idling, no alarm is left
        // scheduled, so the reminder fires once.
        alarm.operation.send(); // the alarm goes off
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Call back 0908020003", shadowOf(notification).getContentText());
        // The expanded view is a RemoteViews. Applying it into a throwaway FrameLayout inflates
        // it, so its image can be inspected.
        ImageView image = (ImageView) notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.notificationImage);
        assertEquals(R.drawable.new_ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The notification's tap intent carries the page serialized as a string. The number comes
        // back in the form with the leading 84.
        Intent detail = shadowOf(notification.contentIntent).getSavedIntent();
        PageCallItem page = (PageCallItem) ObjectSerializer.deserialize(detail.getStringExtra("intent_key_1"));
        assertEquals("84908020003", page.getPhoneNumber());
    }

    @Test
    public void twoRemindersEachOpenTheirOwnPage() throws Exception {
        long now = System.currentTimeMillis();
        // Two callers give two pages. Each loop pass moves to one page and sets a reminder for it,
        // so two alarms end up scheduled.
        open("0908020006", now - 60000, "0908020007", now);
        for (int i = 0; i < 2; i++) {
            ((ViewPager) popup.findViewById(R.id.pagerDialogAlert)).setCurrentItem(i);
            click(R.id.btnDialogCallBackLater);
            ((FragmentDialogCallBackLater) popup.getSupportFragmentManager().findFragmentByTag("dialog_call_back"))
                    .getDialog().findViewById(R.id.btnDialogCallBackAgree).performClick();
        }
        // Firing every scheduled alarm before idling posts both notifications, and the older one
        // must not be replaced.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarm.operation.send(); // both go off
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Each notification is fetched by its own id and tapped. Its started intent must carry the
        // page whose number the notification shows.
        for (int id : new int[] {1001, 1002}) { // the pages 3001001 and 3001002
            Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
            notification.contentIntent.send(); // a tap on each, the older one too
            Intent detail = shadowOf(app).getNextStartedActivity();
            PageCallItem page = (PageCallItem) ObjectSerializer.deserialize(detail.getStringExtra("intent_key_1"));
            // The stored number is turned back into the shown form: 84908020006 minus its first
            // two characters, with 0 in front, gives 0908020006.
            assertEquals("Call back 0" + page.getPhoneNumber().substring(2), shadowOf(notification).getContentText());
        }
    }

    @Test
    public void pageShownAgainAfterRotation() {
        // The call starts the popup. recreate() then destroys and rebuilds it, as a rotation does,
        // and the page must still show.
        PageCallManager.getInstance().executeMca(calls("0908020006", System.currentTimeMillis()), "300102", false);
        popup = Robolectric.buildActivity(ActivityPopupDialog.class, shadowOf(app).getNextStartedActivity()).setup()
                .recreate().get();
        assertEquals("0908020006", text(R.id.itemDialogTvPhoneNumber));
    }

    @Test
    public void mcaSmsCallerShownFromSmsInPopupAndHistory() {
        // The SMS parser needs the filter pattern from the MCA server config in preferences before
        // it can read the message.
        PreferenceUtil.setString(app, "prefs_config_filter_pattern", TestSupport.servers().mca.filterPattern);
        // The message says the caller called 2 times. The page shows that count in brackets and
        // marks the page as coming from an SMS.
        SmsUtil.parseSmsMca(app, "8066", "0908020004 called you 2 times, last at 08:30 01/02/2024.", false);
        popup = Robolectric.buildActivity(ActivityPopupDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("(2)", text(R.id.itemDialogTvCountMissCall));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.itemDialogIconFromSms).getVisibility());
        // The history list also records the entry as coming from an SMS.
        assertTrue(PageCallManager.getInstance().getListPageCall().get(1).isSms());
    }

    @Test
    public void popupWithNoPagesLeftOpensHomeAndCloses() {
        PageCallManager.getInstance().executeMca(calls("0908020006", System.currentTimeMillis()), "300102", false);
        // The start intent is taken before the pages are cleared, as if the user closed the popup
        // before it opened.
        Intent start = shadowOf(app).getNextStartedActivity();
        PageCallManager.getInstance().resetCurrentListPageCall(); // closed in the meantime
        // With no page to show, the popup starts ActivityHome and finishes instead of staying
        // empty.
        popup = Robolectric.buildActivity(ActivityPopupDialog.class, start).setup().get();
        assertEquals(ActivityHome.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    /** Missed calls arrive (caller, time, ...) and the popup that PageCallManager starts opens. */
    private void open(Object... callerTime) {
        // The arguments are caller and time pairs, which TestSupport.calls turns into the call
        // list. executeMca stores the pages and starts the popup.
        PageCallManager.getInstance().executeMca(calls(callerTime), "300100", false);
        popup = Robolectric.buildActivity(ActivityPopupDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** A tap, a second after the last one (the buttons ignore taps within a second). */
    private void click(int id) {
        // The clock moves on one second before the tap, so taps in a row are not dropped. Idling
        // afterwards runs work the tap posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        popup.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        // Only views that are TextViews may be passed here, or the cast fails.
        return ((TextView) popup.findViewById(id)).getText().toString();
    }
}
