/*
 * Works the Setting tab of ActivityHome and the screens it starts, checking each step against the
 * MCA server's account records. open registers a number, optionally credits and activates it,
 * builds Home and waits for the layout that the activation state selects. next builds the screen
 * Home started and keeps its intent in started, which back needs to hand the finished screen's
 * result to Home. tap spaces taps by guard milliseconds of wall-clock time from lastTap and idles
 * the main looper after each, and confirm presses the latest dialog's positive button. tearDown
 * puts back the countdown that setUp shortens and resets the support state.
 */
package com.ralrerio.mca.view.fragment;

import static com.ralrerio.mca.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.task.newApi.service.activeMca.ResponseActiveMCA;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.activity.ActivityPhoneBook;
import com.ralrerio.mca.view.activity.ActivityPickContact;
import com.ralrerio.mca.view.activity.ActivitySettingEmail;
import com.ralrerio.mca.view.activity.ActivitySettingForward;
import com.ralrerio.mca.view.adapter.PhoneBookAdapter;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.McaServer;

/**
 * The settings tab (J11-J16) as the user works it: ActivityHome's Setting tab, the dialogs it opens, and the
 * e-mail, forward, pick-contact and phone-book screens, against the MCA stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabSettingTest {
    private Application app;
    private McaServer mca;
    private ActivityHome home;
    private Intent started;
    /**
     * Time of the last tap and the least gap before the next; 510 ms clears the tab's guard, and
     * the e-mail test raises it to 1010 for its screen.
     */
    private long lastTap, guard = 510;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mca = TestSupport.servers().mca;
        // Contacts are granted by default; the permission tests deny them after opening.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the resend-PIN countdowns last a second here
        Constants.TIME_TO_HIDE_GET_CODE_BUTTON = 1;
    }

    @After
    public void tearDown() {
        Constants.TIME_TO_HIDE_GET_CODE_BUTTON = 30;
        TestSupport.reset();
    }

    @Test
    public void packageActivatedOnlyOncePaidThenStatusAndDeactivationInMore() throws Exception {
        // Not subscribed, so the package list shows.
        open("84909000001", false);
        assertEquals(View.VISIBLE, v(R.id.layoutSettingListPackage).getVisibility());
        RecyclerView packages = this.<SuperRecyclerView>v(R.id.recyclerListPackage).getRecyclerView();
        // The server offers three packages.
        assertEquals(3, packages.getAdapter().getItemCount());
        // nothing is picked yet, and no package shows a mark
        assertEquals(Arrays.asList(false, false, false), marks(packages));
        tap(v(R.id.btnSettingRegisterService));
        // Register with no package picked only toasts.
        assertEquals(app.getString(R.string.toast_select_package_first), ShadowToast.getTextOfLatestToast());
        // Picks the second package, then the first; the last pick is the one kept.
        tap(packages.getChildAt(1));
        tap(packages.getChildAt(0));
        // the refresh button reloads the list, and the picked package keeps its mark
        int loads = broadcasts("action_loading_complete");
        tap(v(R.id.btnSettingRefreshPackage));
        await(() -> broadcasts("action_loading_complete") > loads);
        assertEquals(Arrays.asList(true, false, false), marks(packages));
        tap(v(R.id.btnSettingRegisterService));
        // The confirmation names the picked package and its price.
        assertEquals("Register the package Daily for 1000/day?", text(ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_dialog_custom_message)));
        confirm();
        // Without credit the server refuses and the account stays inactive.
        await(() -> "Not enough money".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mca.accountOf("84909000001").active);
        // Credits exactly the price, then registers again.
        mca.credit("84909000001", 1000);
        tap(v(R.id.btnSettingRegisterService));
        confirm();
        // activated: the state broadcast turns the tab to the function details, and Home moves to More
        await(() -> v(R.id.layoutSettingFunction).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(R.id.layoutSettingListPackage).getVisibility());
        // Home moves to index 3, the More tab, whose status now shows the package.
        assertEquals(3, this.<ViewPager>v(R.id.pagerHome).getCurrentItem());
        assertEquals(app.getString(R.string.text_service_activated_package, "Daily"), text(v(R.id.tvMoreService)));
        tap(v(R.id.btnMoreService));
        confirm();
        // Deactivating from More brings the package list back on the Setting tab.
        await(() -> v(R.id.layoutSettingListPackage).getVisibility() == View.VISIBLE);
        assertFalse(mca.accountOf("84909000001").active);
        assertEquals(app.getString(R.string.text_service_not_activated), text(v(R.id.tvMoreService)));
    }

    @Test
    public void stateIsFetchedWhenItsOwnTabIsSelectedAndSwitchesTheSettingTab() throws Exception {
        TestSupport.registered(app, "84909000002");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No network while Home is created, so it starts without a known service state; the
        // network is restored right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(network);
        ViewPager pager = v(R.id.pagerHome);
        // with the promotion tab shown: 0 promotions, 1 history, 2 settings, 3 more
        pager.setCurrentItem(1);
        // Real time for an answer that must not come: selecting the history tab fetches nothing.
        idleFor(300);
        assertEquals(app.getString(R.string.text_service_no_status), text(v(R.id.tvMoreService)));
        assertEquals(View.GONE, v(R.id.layoutSettingListPackage).getVisibility());
        // Selecting More fetches the state, which also switches the Setting tab to its package
        // list.
        pager.setCurrentItem(3);
        await(() -> v(R.id.layoutSettingListPackage).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.text_service_not_activated), text(v(R.id.tvMoreService)));
        assertEquals(View.GONE, v(R.id.layoutSettingFunction).getVisibility());
    }

    @Test
    public void sleepTimeSwitchedOnPickedAndOff() throws Exception {
        open("84909000003", true);
        Switch sleep = v(R.id.switchSettingSleepTime);
        assertEquals(View.GONE, v(R.id.layoutSettingFrameSleepTime).getVisibility());
        // Switching on sends the default window, midnight to six, and shows its frame.
        sleep.toggle();
        await(() -> "No alerts from 00:00:00 to 06:00:00".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("00:00:00", mca.accountOf("84909000003").sleepBegin);
        assertEquals("06:00:00", mca.accountOf("84909000003").sleepEnd);
        assertEquals(View.VISIBLE, v(R.id.layoutSettingFrameSleepTime).getVisibility());
        // One tap opens the start picker; the finish picker is there once the start is picked.
        tap(v(R.id.btnSleepTimeStart));
        pick("time_picker_start", 22, 30);
        pick("time_picker_finish", 6, 15);
        // The fields show hours and minutes; the server holds seconds as well.
        await(() -> "06:15".equals(text(v(R.id.tvSettingSleepTimeFinish))));
        assertEquals("22:30", text(v(R.id.tvSettingSleepTimeStart)));
        assertEquals("22:30:00", mca.accountOf("84909000003").sleepBegin);
        assertEquals("06:15:00", mca.accountOf("84909000003").sleepEnd);
        sleep.toggle();
        // Switching off clears the window on the server.
        await(() -> "".equals(mca.accountOf("84909000003").sleepEnd));
        assertEquals(View.GONE, v(R.id.layoutSettingFrameSleepTime).getVisibility());
        assertFalse(sleep.isChecked());
        // the service was stopped outside the app: switched on again, the server refuses and the switch goes back
        mca.accountOf("84909000003").active = false;
        sleep.toggle();
        await(() -> "The MCA service is not active yet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sleep.isChecked());
        assertEquals(View.GONE, v(R.id.layoutSettingFrameSleepTime).getVisibility());
    }

    @Test
    public void emailAddressAddedWithItsPinDeletedAndUnregistered() throws Exception {
        String number = "84909000004";
        open(number, true);
        // Turns the e-mail function on so its add button shows.
        register(R.id.btnSettingEmail, R.id.layoutSettingFrameEmail);
        tap(v(R.id.btnSettingAddEmail));
        ActivitySettingEmail screen = next(ActivitySettingEmail.class);
        EditText email = find(screen, R.id.edtSettingEmailInputEmail), pin = find(screen, R.id.edtSettingEmailInputPin);
        View submit = find(screen, R.id.btnSettingEmailSubmit), resend = find(screen, R.id.btnSettingEmailResendPin);
        // The e-mail screen needs over a second between taps.
        guard = 1010;
        tap(submit);
        assertEquals(app.getString(R.string.error_field_required), email.getError().toString());
        email.setText("lan@example.com");
        // A PIN certain to be wrong: 1111 if the issued PIN is 0000, else 0000.
        pin.setText(mca.pinOf(number).equals("0000") ? "1111" : "0000");
        tap(submit);
        await(() -> pin.getError() != null);
        assertEquals(app.getString(R.string.error_pin), pin.getError().toString());
        // the PIN again, and again once the button is back from its countdown
        tap(resend);
        // Resending hides the button and shows the one-second countdown in its place.
        await(() -> find(screen, R.id.tvSettingEmailCountdown).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, resend.getVisibility());
        await(() -> resend.getVisibility() == View.VISIBLE);
        tap(resend);
        // The second resend must hide the button again.
        await(() -> resend.getVisibility() == View.GONE);
        // The PIN the server issued last.
        pin.setText(mca.pinOf(number));
        tap(submit);
        await(screen::isFinishing);
        // Home receives the finished screen's result and shows the address.
        back(screen);
        assertEquals("lan@example.com", text(v(R.id.tvSettingEmailDetail)));
        assertEquals(View.VISIBLE, v(R.id.layoutSettingEmailDetail).getVisibility());
        assertEquals("lan@example.com", mca.accountOf(number).email);
        // Back to the tab's gap.
        guard = 510;
        tap(v(R.id.btnSettingEmailDelete));
        confirm();
        await(() -> v(R.id.btnSettingAddEmail).getVisibility() == View.VISIBLE);
        assertEquals("", mca.accountOf(number).email);
        tap(v(R.id.btnSettingEmail));
        confirm();
        // Turning the function off hides its frame and turns it off on the server.
        await(() -> v(R.id.layoutSettingFrameEmail).getVisibility() == View.GONE);
        assertFalse(mca.accountOf(number).emailOn);
    }

    @Test
    public void forwardNumberAddedWithTheResentPinDeletedAndUnregistered() throws Exception {
        String number = "84909000005";
        open(number, true);
        register(R.id.btnSettingForward, R.id.layoutSettingFrameForward);
        tap(v(R.id.btnSettingAddForwardNumber));
        ActivitySettingForward screen = next(ActivitySettingForward.class);
        // The PIN is requested first and its countdown starts.
        tap(find(screen, R.id.btnSettingForwardResendPin));
        await(() -> find(screen, R.id.tvSettingForwardCountdown).getVisibility() == View.VISIBLE);
        this.<EditText>find(screen, R.id.edtSettingForwardInputForward).setText("0909000099");
        this.<EditText>find(screen, R.id.edtSettingForwardInputPin).setText(mca.pinOf(number));
        tap(find(screen, R.id.btnSettingForwardSubmit));
        await(screen::isFinishing);
        back(screen);
        assertEquals("0909000099", text(v(R.id.tvSettingForwardDetail)));
        // The screen shows the number as typed; the server stores it with 84 in place of the
        // leading 0, so 0909000099 becomes 84909000099.
        assertEquals("84909000099", mca.accountOf(number).forward);
        tap(v(R.id.btnSettingForwardDelete));
        confirm();
        await(() -> v(R.id.btnSettingAddForwardNumber).getVisibility() == View.VISIBLE);
        assertEquals("", mca.accountOf(number).forward);
        tap(v(R.id.btnSettingForward));
        confirm();
        await(() -> v(R.id.layoutSettingFrameForward).getVisibility() == View.GONE);
        assertFalse(mca.accountOf(number).forwardOn);
    }

    @Test
    public void notifyMeNumbersTypedAndPickedFromTheNetworksContactsThenOneDeleted() throws Exception {
        // Three contacts, the third with a number the picker leaves out.
        contacts(new Object[]{1, "An", "0909000011"}, new Object[]{2, "Binh", "0931234567"},
                new Object[]{3, "Cuong", "0701234567"});
        String number = "84909000006";
        open(number, true);
        register(R.id.btnSettingNotifyMe, R.id.layoutSettingFrameNotifyMe);
        tap(v(R.id.btnSettingAddNotifyNumber));
        ActivityPickContact screen = next(ActivityPickContact.class);
        EditText search = find(screen, R.id.edtSearchPickContact);
        // A partial number in the search, added from the menu, is refused with the sync-first
        // toast.
        search.setText("09090");
        shadowOf(screen).clickMenuItem(R.id.action_add_contact_notify_me);
        assertEquals(app.getString(R.string.toast_pick_contact_sync_first), ShadowToast.getTextOfLatestToast());
        // A full number in the search is added as typed and the screen closes.
        search.setText("0909000012");
        shadowOf(screen).clickMenuItem(R.id.action_add_contact_notify_me);
        await(screen::isFinishing);
        back(screen);
        tap(v(R.id.btnSettingAddNotifyNumber));
        ActivityPickContact picker = next(ActivityPickContact.class);
        RecyclerView list = find(picker, R.id.recyclerListPickContact);
        // Cuong's number is of another network
        assertEquals(Arrays.asList("An", "Binh"), names(list, R.id.tvItemPickContactName));
        EditText keyword = find(picker, R.id.edtSearchPickContact);
        // A lower-case part of a name narrows the list to that contact; a number prefix narrows it
        // too.
        keyword.setText("bin");
        await(() -> names(list, R.id.tvItemPickContactName).equals(Collections.singletonList("Binh")));
        keyword.setText("0909");
        await(() -> names(list, R.id.tvItemPickContactName).equals(Collections.singletonList("An")));
        // Picks the one remaining contact and adds it.
        tap(list.getChildAt(0));
        shadowOf(picker).clickMenuItem(R.id.action_add_contact_notify_me);
        await(picker::isFinishing);
        back(picker);
        // The server keeps both numbers in 84 form, the typed one first.
        assertEquals(Arrays.asList("84909000012", "84909000011"), mca.accountOf(number).notify);
        RecyclerView notify = v(R.id.recyclerListNotifyMeNumber);
        // Lets the list bind its rows.
        idle();
        assertEquals(Arrays.asList("0909000012", "0909000011"), names(notify, R.id.tvItemNotifyMeNumber));
        // Deleting the first row removes the typed number; the remaining row shows the picked
        // contact's name.
        tap(notify.getChildAt(0).findViewById(R.id.btnItemNotifyMeDelete));
        confirm();
        await(() -> names(notify, R.id.tvItemNotifyMeName).equals(Collections.singletonList("An")));
        assertEquals(Collections.singletonList("84909000011"), mca.accountOf(number).notify);
        tap(v(R.id.btnSettingNotifyMe));
        confirm();
        await(() -> v(R.id.layoutSettingFrameNotifyMe).getVisibility() == View.GONE);
        assertFalse(mca.accountOf(number).notifyOn);
    }

    @Test
    public void phoneBookUploadedPagedSwipeDeletedAndDeletedAll() throws Exception {
        // Twenty-five contacts with distinct numbers: i from 0 to 24 appends 10 to 34, giving
        // 0909000110 to 0909000134.
        Object[][] rows = new Object[25][];
        for (int i = 0; i < 25; i++) {
            rows[i] = new Object[]{i + 1, "Friend " + (char) ('A' + i), "09090001" + (10 + i)};
        }
        contacts(rows);
        String number = "84909000007";
        open(number, true);
        tap(v(R.id.btnSettingPhoneBook));
        ActivityPhoneBook book = next(ActivityPhoneBook.class);
        await(() -> find(book, R.id.tvEmptyPhoneBook).getVisibility() == View.VISIBLE);
        // Sync uploads the contacts after the confirmation.
        tap(find(book, R.id.btnSyncContact));
        confirm();
        RecyclerView list = this.<SuperRecyclerView>find(book, R.id.recycleListPhoneBook).getRecyclerView();
        // The first page holds 20 of the 25 uploaded.
        await(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(25, mca.accountOf(number).phoneBook.size());
        // Scrolling far past the end loads the next page, the last five.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 25);
        // at the end, page 3 comes back empty
        list.scrollBy(0, 100000);
        // Real time for the third page request, which adds nothing.
        idleFor(500);
        // one row open at a time; its delete button removes it
        SwipeLayout first = (SwipeLayout) list.getChildAt(0), second = (SwipeLayout) list.getChildAt(1);
        second.open(false);
        // Opening the first row closes the second, leaving only the first position open.
        first.open(false);
        idle();
        assertEquals(Collections.singletonList(list.getChildAdapterPosition(first)),
                ((PhoneBookAdapter) list.getAdapter()).getOpenItems());
        tap(first.findViewById(R.id.btnItemSwipeDeletePhoneBook));
        // One row fewer in the list and on the server.
        await(() -> list.getAdapter().getItemCount() == 24);
        assertEquals(24, mca.accountOf(number).phoneBook.size());
        // the last page was seen: scrolling to the end again loads nothing more
        assertEquals(24, list.getAdapter().getItemCount());
        // Back and to the end again must not ask for more.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        idleFor(300);
        assertEquals(24, list.getAdapter().getItemCount());
        // a logout's local wipe: the screen opens on page 1 again
        book.finish();
        // Runs the local wipe while the screen is closed.
        SSSController.getInstance().executeDeActive(app);
        // Rebuilt with the intent Home started, which started still holds.
        ActivityPhoneBook again = Robolectric.buildActivity(ActivityPhoneBook.class, started).setup().get();
        RecyclerView page1 = this.<SuperRecyclerView>find(again, R.id.recycleListPhoneBook).getRecyclerView();
        await(() -> page1.getAdapter().getItemCount() == 20);
        // Delete all from the menu empties the list and the server's copy.
        shadowOf(again).clickMenuItem(R.id.action_delete_all_contact);
        confirm();
        await(() -> page1.getAdapter().getItemCount() == 0);
        assertEquals(0, mca.accountOf(number).phoneBook.size());
    }

    @Test
    public void phoneBookSyncAsksForTheContactsFirstThenSendsToTheSettings() throws Exception {
        open("84909000008", true);
        // Denied after Home opens, so only the phone-book screen meets it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        tap(v(R.id.btnSettingPhoneBook));
        ActivityPhoneBook book = next(ActivityPhoneBook.class);
        // never asked: the system prompt
        tap(find(book, R.id.btnSyncContact));
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(book).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the started queue so the settings intent is the next one.
        shadowOf(book).clearNextStartedActivities();
        // denied for good (no rationale): the app's settings
        tap(find(book, R.id.btnSyncContact));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_required_permission_access_contact), text(dialog.findViewById(android.R.id.message)));
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(book).getNextStartedActivity().getAction());
    }

    @Test
    public void pickContactAsksForTheContactsTheFirstTime() throws Exception {
        open("84909000009", true);
        register(R.id.btnSettingNotifyMe, R.id.layoutSettingFrameNotifyMe);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        tap(v(R.id.btnSettingAddNotifyNumber));
        ActivityPickContact picker = next(ActivityPickContact.class);
        // The picker asks on opening, before anything is tapped.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Signs the number in, subscribed after the test's own credit or not, and opens Home on its Setting tab. */
    private void open(String number, boolean subscribed) {
        TestSupport.registered(app, number);
        if (subscribed) {
            mca.credit(number, 1000);
            final Object[] answer = {null};
            // Activation through the controller, as the tab would do it; 200 is the code checked
            // as success.
            SSSController.getInstance().activeMca("1", o -> answer[0] = o);
            await(() -> answer[0] != null);
            assertEquals(200, ((ResponseActiveMCA) answer[0]).getResponseCode());
        }
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Index 2 is the Setting tab.
        this.<ViewPager>v(R.id.pagerHome).setCurrentItem(2);
        int shown = subscribed ? R.id.layoutSettingFunction : R.id.layoutSettingListPackage;
        // A subscription shows the function details, otherwise the package list.
        await(() -> v(shown).getVisibility() == View.VISIBLE);
    }

    /** Registers a function with its button and the confirmation; its frame shows. */
    private void register(int button, int frame) throws InterruptedException {
        tap(v(button));
        confirm();
        await(() -> v(frame).getVisibility() == View.VISIBLE);
    }

    /** The device's contacts, as the contacts provider lists them: rows of id, name, number. */
    private void contacts(Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER));
        cursor.setResults(rows);
        // Queries of the phone content URI get this cursor back.
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
    }

    /** Sets the open time picker to the time and presses its OK. */
    private void pick(String tag, int hour, int minute) {
        idle();
        // The picker is a framework DialogFragment, found in the framework fragment manager by its
        // tag.
        TimePickerDialog picker = (TimePickerDialog) home.getFragmentManager().findFragmentByTag(tag);
        ((RadialPickerLayout) picker.getView().findViewById(R.id.time_picker)).setTime(new Timepoint(hour, minute));
        picker.getView().findViewById(R.id.ok).performClick();
        idle();
    }

    /** Opens the screen Home was asked to start. */
    private <A extends Activity> A next(Class<A> type) {
        // Kept in started for back and for rebuilding a screen later.
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the closed screen's result back to Home. */
    private void back(Activity screen) {
        // Delivers to Home's onActivityResult the result the screen set before finishing.
        shadowOf(home).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The positive button of the dialog that shows. */
    private void confirm() {
        // Fails if the button has no click listener.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.text_button_dialog_custom_positive).performClick());
        idle();
    }

    /** A tap as the user makes it, after the screens' double-tap guard. */
    private void tap(View view) throws InterruptedException {
        // Sleeps only what is left of the gap: with guard 510 and a tap 200 ms ago it sleeps 310
        // ms, and zero once the gap has passed.
        Thread.sleep(Math.max(0, lastTap + guard - System.currentTimeMillis()));
        assertTrue(view.performClick());
        // Taken after the click, so the next gap counts from the click itself.
        lastTap = System.currentTimeMillis();
        idle();
    }

    /** Idles the main looper for a while, for answers that must not come. */
    private static void idleFor(long millis) throws InterruptedException {
        // Idles every 10 ms until the time is up, so posts from background work run as they
        // arrive.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int broadcasts(String action) {
        // Counts each matching broadcast recorded so far.
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    private static java.util.List<Boolean> marks(RecyclerView list) {
        java.util.List<Boolean> marks = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the children laid out, not the whole adapter.
            marks.add(((RadioButton) list.getChildAt(i).findViewById(R.id.radioItemPackage)).isChecked());
        }
        return marks;
    }

    private static java.util.List<String> names(RecyclerView list, int id) {
        // Idles first so pending binds show.
        idle();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(id)));
        }
        return names;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) home.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity screen, int id) {
        return (T) screen.findViewById(id);
    }
}
