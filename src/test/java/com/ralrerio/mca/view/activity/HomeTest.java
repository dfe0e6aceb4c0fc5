/*
 * Exercises the home shell, the promotions tab and the licence screen as a registered user meets
 * them. The tests open the app through MainActivity and follow the Home intent it starts. The
 * servers from TestSupport.servers() feed the promotions and call records, and their promotion-tab
 * switch decides whether an Offers tab exists. Helpers in this file read visible texts, drain the
 * started-activity queue and drive scrolling and pull-to-refresh, which Robolectric does not
 * trigger by itself. Server settings changed by a test are put back in tearDown, before the shared
 * reset.
 */
package com.ralrerio.mca.view.activity;

import static com.ralrerio.mca.TestSupport.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ralrerio.mca.MainActivity;
import com.ralrerio.mca.R;
import com.ralrerio.mca.TestSupport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** J5 (the home shell) and J6 (the promotions tab) from a registered start; J20 (the licence screen). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    /**
     * The shared servers. Tests change their promotion tab and promotion list, so tearDown has to
     * undo both.
     */
    private StandIns servers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        servers = TestSupport.servers();
    }

    @After
    public void tearDown() {
        // Puts back the value under which Home shows an Offers tab, and empties the promotions, so
        // other tests see the default.
        servers.mhss.promotionTab = 1;
        servers.mhss.clearPromotions();
        TestSupport.reset();
    }

    @Test
    public void tabsAsTheConfigSaysAndTheLastTabComesBack() {
        // With the promotion tab switched off, Home shows no Offers tab.
        servers.mhss.promotionTab = 0;
        TestSupport.registered(app, "84907000101");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Contacts are granted beforehand, so Home does not ask for them and show a dialog.
        Activity home = launch().get();
        assertEquals(asList("History", "Settings", "More"), texts(home.findViewById(R.id.tabHome)));
        ((View) find(home.findViewById(R.id.tabHome), "More").getParent()).performClick();
        // A second launch must open on the tab chosen last, so the chosen tab is stored between
        // launches.
        ViewPager pager = (ViewPager) launch().get().findViewById(R.id.pagerHome);
        assertEquals("More", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void offlineSnackbarAndWrongLogicBackToWelcome() {
        TestSupport.registered(app, "84907000102");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity home = launch().get();
        assertEquals(asList("Offers", "History", "Settings", "More"), texts(home.findViewById(R.id.tabHome)));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is kept before clearing, so the same object can be restored to bring
        // the app back online.
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> texts(home.getWindow().getDecorView()).contains("No internet connection"));
        shadowOf(network).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each poll advances the main looper clock by 100 ms, so the delayed work that hides the
        // message gets to run.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !texts(home.getWindow().getDecorView()).contains("No internet connection");
        });

        // The wrong-logic broadcast ends the session. Confirming the dialog opens the welcome
        // screen.
        app.sendBroadcast(new Intent("intent_action_wrong_logic"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Your session has ended. Please register again."));
        dialog.findViewById(R.id.text_button_dialog_custom_positive).performClick();
        assertTrue(started(ActivityWelcome.class.getName()));
        // A fresh launch also goes to the welcome screen, so the registration itself was cleared
        // and not just the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ActivityWelcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsGrantedInTheAppSettingsNameTheCallers() {
        TestSupport.registered(app, "84907000103");
        // A missed call is recorded for this user, so Home has a caller to name from the contacts.
        servers.mca.recordCall("84907000103", "84907000104", "", System.currentTimeMillis() - 60000);
        // handedOut is static, so earlier cursors are cleared before this test counts them.
        Provider.handedOut.clear();
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        ActivityHome first = launch().get();
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions; // the system's prompt
        assertEquals(asList(Manifest.permission.READ_CONTACTS), asList(asked));
        // -1 is PackageManager.PERMISSION_DENIED. Denying lets Home go on and fetch the calls,
        // which start the popup.
        first.onRequestPermissionsResult(1, asked, new int[] {-1}); // denied, not to be asked again
        await(() -> started(ActivityPopupDialog.class.getName())); // the calls fetched at the start

        ActivityController<ActivityHome> home = launch();
        // On the next launch Home asks again with its own dialog. Its positive button opens this
        // app's details page in the system settings.
        press(AlertDialog.BUTTON_POSITIVE); // Setting
        assertTrue(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Pausing and resuming stands in for the user coming back from the settings with the
        // permission now granted.
        home.pause().resume();
        // The caller's number in the 84 form matches the provider's number in the 0 form, so the
        // history shows the contact name.
        await(() -> texts(home.get().findViewById(R.id.recycleListHistory)).contains("Alice"));
        // Every cursor the provider handed out must be closed by the time the name shows.
        for (Cursor cursor : Provider.handedOut) assertTrue(cursor.isClosed()); // no contacts query leaks
    }

    @Test
    public void promotionsPageByPageRefreshLoadMoreAndOpen() throws Exception {
        // Twelve offers against a first page of 10 items means the last two only arrive with
        // load-more.
        for (int i = 1; i <= 12; i++) offer(i);
        TestSupport.registered(app, "84907000105");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity home = launch().get();
        SuperRecyclerView list = home.findViewById(R.id.recycleListAds);
        await(() -> list.getAdapter().getItemCount() == 10);
        scrollTo(list, "Deal 12");
        // The thirteenth offer is added after the list is loaded, so only a refresh can bring it
        // in.
        offer(13);
        list.getRecyclerView().scrollToPosition(0);
        pull(list.getSwipeToRefresh());
        await(() -> "Promotions loaded".equals(ShadowToast.getTextOfLatestToast()));
        scrollTo(list, "Deal 13");

        ((View) find(list, "Deal 13").getParent()).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ActivityAdsDetail.class, detail).setup().get();
        // The detail page's first visible text is the offer's title.
        assertEquals("Deal 13", texts(page.getWindow().getDecorView()).get(0));
    }

    @Test
    public void refreshAnsweredAfterLeavingHome() throws Exception {
        offer(1);
        TestSupport.registered(app, "84907000106");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<ActivityHome> left = launch();
        // A refresh is started, and then its screen is destroyed before the answer arrives.
        pull(((Activity) left.get()).<SuperRecyclerView>findViewById(R.id.recycleListAds).getSwipeToRefresh());
        left.pause().stop().destroy(); // the user leaves before the answer
        // the stand-in answers in turn, so the earlier answer arrives before the one to this refresh
        Activity again = launch().get();
        pull(again.<SuperRecyclerView>findViewById(R.id.recycleListAds).getSwipeToRefresh());
        await(() -> "Promotions loaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void licenceScreenShowsItsText() {
        Activity licence = Robolectric.buildActivity(ActivityLicense.class).setup().get();
        // The texts are read depth-first, so the licence body comes before the title.
        assertEquals(asList("This app is provided as is, without warranty of any kind.", "Licence"),
                texts(licence.getWindow().getDecorView()));
    }

    private void offer(int i) {
        // Each offer gets id 907000 plus i, a title, and image and deal paths on the server's base
        // address. For example, i = 13 gives 907013 and "Deal 13".
        servers.mhss.addPromotion(907000 + i, "Deal " + i, servers.base + "/promo/img" + i, servers.base + "/promo/deal" + i);
    }

    /** Opens the app from the launcher as a registered user does: MainActivity, then the Home it starts. */
    private ActivityController<ActivityHome> launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The Home intent is asserted here, so a launch that goes elsewhere fails at this point
        // instead of later.
        assertEquals(ActivityHome.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityHome.class, intent).setup();
    }

    /** Presses a button of the dialog on top (the contacts question). */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the work the button posted, such as starting an activity, run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an activity of the class name or action was started since the last look (others are skipped). */
    private boolean started(String name) {
        // Each call to getNextStartedActivity consumes one intent. Intents before the match are
        // dropped, and those after it stay queued for the next look.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Implicit intents such as the settings page have no component, so they are matched by
            // their action instead.
            if (name.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** Scrolls to the end as the user does, again each time loading has stopped, until the row shows and loading has stopped. */
    private static void scrollTo(SuperRecyclerView list, String title) {
        // The progress view is the one shown while more items load. The loop scrolls again only
        // when it is hidden.
        View more = list.findViewById(R.id.more_progress);
        await(() -> {
            if (!more.isShown()) {
                // The nudge moves the list off its end first. Scrolling back to the last item is
                // then a real scroll, even when the list already sits at its end.
                list.getRecyclerView().scrollBy(0, -1); // a nudge where the list already ends
                list.getRecyclerView().scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return texts(list.getRecyclerView()).contains(title) && !more.isShown();
        });
    }

    /** Pulls to refresh: the layout calls its listener once its spinner has settled, in a frame Robolectric does not draw. */
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // The listener field is private in SwipeRefreshLayout, so reflection reads it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) shows the spinner but does not call the listener, so the listener is
        // called directly afterwards.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The texts the user sees in the view. */
    static List<String> texts(View view) {
        // The walk is depth-first in child order, and the list keeps that order.
        List<String> out = new ArrayList<>();
        // A hidden view, or a view under a hidden parent, adds nothing, and neither do its
        // children.
        if (view == null || !view.isShown()) return out;
        // Empty TextViews are skipped, so only text the user could read is listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static TextView find(View view, String text) {
        // Returns the first TextView whose text matches exactly, depth-first. Visibility is not
        // checked, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The phone's contacts (one person, Alice, with the caller's number); any other table is empty. */
    public static class Provider extends TestSupport.Provider {
        /**
         * Static, because Robolectric creates the provider itself. Every cursor handed out is
         * kept, so the test can check that each one was closed.
         */
        static final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the requested projection, or none when the caller asks for
            // all columns.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[0] : projection);
            // Only the phones table has a row, made of an id, a display name and a number. The
            // number matches the recorded caller once its 84 prefix becomes 0.
            if (uri.getPath().startsWith("/data/phones")) cursor.addRow(new Object[] {7, "Alice", "0907000104"});
            handedOut.add(cursor);
            return cursor;
        }
    }
}
