/*
 * Exercises the history tab of ActivityHome. openHome registers a number, records missed calls for
 * it on the MCA server, opens Home, closes the popup Home starts and keeps the tab and its
 * RecyclerView in tab and rows, which tap, text and menu then use by adapter position, so openHome
 * must run before them. stored reads the database directly, apart from the PageCallManager list
 * the tab shows, so a test can check what was written. tearDown resets the shared support state
 * after each test.
 */
package com.ralrerio.mca.view.fragment;

import static com.ralrerio.mca.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ralrerio.mca.R;
import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.database.dao.PageCallDAO;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.view.activity.ActivityDetailMissCall;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.activity.ActivityPopupDialog;
import com.ralrerio.mca.view.adapter.HistoryMissCallRecycleAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7 by opening Home, and J8: the history tab, its call back, detail, multi-select and delete. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentTabHistory tab;
    private RecyclerView rows;

    @Before
    public void setUp() {
        // Called for its effect; openHome fetches the servers again to record calls.
        TestSupport.servers();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void openingHomeBringsTheRecordedCallsToThePopupAndTheHistoryByDate() throws Exception {
        long now = System.currentTimeMillis();
        // Two callers, one at a fixed past time and one now, so the list has a Today group and a
        // dated group.
        openHome("84908000011", "0908030001", "An", new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/03/2024 09:00").getTime(),
                "0908030002", "", now);
        // Four rows: a date header then a caller row for each of the two days, newest day first.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Today", text(0, R.id.tvItemHistoryChildDate));
        assertEquals("0908030002", text(1, R.id.tvItemHistoryChildName));
        assertEquals("01/03/2024", text(2, R.id.tvItemHistoryChildDate));
        assertEquals("An", text(3, R.id.tvItemHistoryChildName));
        // The count shows in brackets; the older caller called once.
        assertEquals("(1)", text(3, R.id.tvItemHistoryChildCallCount));
    }

    @Test
    public void callBackDialsAndMarksReadThenTheRowOpensTheDetail() {
        long now = System.currentTimeMillis();
        // Two calls from the same number and name a minute apart, grouped into one row with a
        // count of two.
        openHome("84908000012", "0908030003", "Chi", now - 60000, "0908030003", "Chi", now);
        // Marks a page unread through the manager, so the call back can be seen marking it read
        // again.
        PageCallManager.getInstance().updatePageRead(PageCallManager.getInstance().getListPageCall().get(1), false);
        tap(1, R.id.btnItemHistoryChildCall);
        Intent dial = shadowOf(app).getNextStartedActivity();
        // Action and number joined in one string, so a failure shows both.
        assertEquals(Intent.ACTION_DIAL + " tel:0908030003", dial.getAction() + " " + dial.getDataString());
        // Checked in the database, not the manager's cache, so the write itself is proven.
        assertEquals(true, stored().get(0).isRead());

        tap(1, R.id.layoutItemHistory);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDetailMissCall.class.getName(), open.getComponent().getClassName());
        ActivityDetailMissCall detail = Robolectric.buildActivity(ActivityDetailMissCall.class, open).setup().get();
        // The detail titles with the caller's name and shows the number with its count; its list
        // has one line per call.
        assertEquals("Chi", detail.getSupportActionBar().getTitle());
        assertEquals("0908030003 (2)", ((TextView) detail.findViewById(R.id.tvDetailMissCallNumber)).getText().toString());
        assertEquals(2, ((ListView) detail.findViewById(R.id.lvDetailMissCall)).getAdapter().getCount());
    }

    @Test
    public void longPressSelectsSelectAllAndDeleteAfterConfirmation() {
        long now = System.currentTimeMillis();
        // Three nameless callers a second apart: a Today header at position 0, then 0908030006,
        // 0908030005 and 0908030004, newest first.
        openHome("84908000013", "0908030004", "", now - 3000, "0908030005", "", now - 2000, "0908030006", "", now - 1000);
        // Position 1 is the first caller row, since 0 is the date header; the long press starts
        // the action mode.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutItemHistory).performLongClick();
        menu(R.id.menu_select_all);
        // Select all counts the three caller rows, not the header.
        assertEquals("3 selected", tab.actionMode.getTitle());
        // A tap while the action mode is on deselects the row at position 2, leaving two selected.
        tap(2, R.id.layoutItemHistory);
        menu(R.id.menu_delete);
        // the ripple layout hands its click listener to its child
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_custom_positive)).getChildAt(0).performClick();
        // Runs the deletion and the toast the dialog's click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 calls deleted", ShadowToast.getTextOfLatestToast());
        // The action mode is finished and its field cleared after the delete.
        assertNull(tab.actionMode);
        assertEquals(1, stored().size());
        // The header and the one remaining row, the caller that was deselected.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("0908030005", text(1, R.id.tvItemHistoryChildName));

        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutItemHistory).performLongClick();
        menu(R.id.menu_select_all);
        // Select all now counts only the remaining row.
        assertEquals("1 selected", tab.actionMode.getTitle());
    }

    @Test
    public void unknownCallersRowDropsThePhotoARecycledRowHeld() {
        // A page with a number only and no name set.
        PageCallItem unknown = new PageCallItem();
        unknown.setPhoneNumber("84908030007");
        HistoryMissCallRecycleAdapter adapter = new HistoryMissCallRecycleAdapter(app, new ArrayList<>(Arrays.asList(unknown)));
        // A row built against a plain parent rather than a RecyclerView, bound by hand as a
        // recycled row would be.
        HistoryMissCallRecycleAdapter.MissCallViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        row.imgAvatar.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); // the last caller's photo
        adapter.onBindViewHolder(row, 0);
        // Binding must put the default avatar resource in place of the old bitmap.
        assertEquals(R.drawable.new_icon_avatar, shadowOf(row.imgAvatar.getDrawable()).getCreatedFromResId());
    }

    /**
     * The run records the calls (caller, name, time, ...) for the registered number; opening Home fetches them,
     * the popup shows them, and its close refreshes the history tab.
     */
    private void openHome(String number, Object... callerNameTime) {
        // Registered before any call is recorded or Home opens.
        TestSupport.registered(app, number);
        // Reads the arguments in triples of caller (String), name (String) and time (Long); the
        // time must be a long so the cast holds, and a count not a multiple of three runs past the
        // array.
        for (int i = 0; i < callerNameTime.length; i += 3) {
            TestSupport.servers().mca.recordCall(number, (String) callerNameTime[i], (String) callerNameTime[i + 1],
                    (Long) callerNameTime[i + 2]);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        final Intent[] popup = {null};
        // Home starts the popup after fetching the calls; getNextStartedActivity removes the
        // intent it returns, so the one-element array keeps it for the asserts below.
        await(() -> (popup[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ActivityPopupDialog.class.getName(), popup[0].getComponent().getClassName());
        ActivityPopupDialog dialog = Robolectric.buildActivity(ActivityPopupDialog.class, popup[0]).setup().get();
        // A second passes before Close, since taps within a second are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.btnDialogClose).performClick();
        // Found by type among Home's fragments; if none matches, tab stays null and the lookup of
        // its view fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabHistory) tab = (FragmentTabHistory) f;
        }
        rows = ((SuperRecyclerView) tab.getView().findViewById(R.id.recycleListHistory)).getRecyclerView();
        // Lets the refresh sent by the popup's close reach the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a view of the row at the position, a second after the last (taps within a second are ignored). */
    private void tap(int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        // Runs what the tap posted, such as the dial or the detail start, before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pages in the database, read past PageCallManager's cache that the tab shows. */
    private List<PageCallItem> stored() {
        // A new DAO for each read, closed once the pages are read.
        PageCallDAO dao = new PageCallDAO(app);
        List<PageCallItem> pages = dao.getAllPageCallFromDB();
        dao.close();
        return pages;
    }

    private void menu(int id) {
        // Hands the item to the tab as if the action mode's menu had been tapped.
        tab.onActionItemClicked(tab.actionMode, new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int position, int id) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
