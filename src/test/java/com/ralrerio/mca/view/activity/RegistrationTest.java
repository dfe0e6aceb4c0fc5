/*
 * Drives the registration screens the way a new user does, under Robolectric. Each test builds
 * MainActivity and follows every screen it starts with next, which checks the target class and
 * builds that activity from the started intent, on through Welcome, the number screen and the code
 * screen. The shared servers object (its own-number answer and the OTPs it issues) and
 * Constants.TIME_TO_HIDE_GET_CODE_BUTTON are read or changed by tests and put back in tearDown, so
 * one test's values do not reach the next. Server answers arrive asynchronously, so each step
 * waits with await on a visible effect before it asserts.
 */
package com.ralrerio.mca.view.activity;

import static com.ralrerio.mca.TestSupport.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrerio.mca.MainActivity;
import com.ralrerio.mca.R;
import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.common.Constants;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** J2-J4: a new user registers from the launcher, through Welcome, the number screen and the code screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The permissions the Welcome tap must request, in this order; the first test compares the
     * requested array as a list, so the order counts.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS};
    private Application app;
    private StandIns servers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        servers = TestSupport.servers();
    }

    @After
    public void tearDown() {
        // Puts back the own-number answer and the 30-second countdown that single tests change.
        servers.mhss.msisdn = "";
        Constants.TIME_TO_HIDE_GET_CODE_BUTTON = 30;
        TestSupport.reset();
    }

    @Test
    public void welcomeTapAsksThePermissionsAndLooksUpTheOwnNumber() {
        // The own number the lookup returns; the test expects it copied into the number field.
        servers.mhss.msisdn = "84907000001";
        Activity welcome = next(Robolectric.buildActivity(MainActivity.class).setup().get(), ActivityWelcome.class);
        welcome.findViewById(R.id.layoutWelcome).performClick();
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        assertEquals(asList(PERMISSIONS), asList(asked));
        shadowOf(welcome).getNextStartedActivity(); // the system's question, answered yes
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Delivers the grant to the activity by hand, with 0 (PackageManager.PERMISSION_GRANTED)
        // for each of the three; the lookup and the start of the number screen follow
        // asynchronously, hence the await.
        welcome.onRequestPermissionsResult(0, asked, new int[] {0, 0, 0});
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity phone = next(welcome, ActivityInputPhoneNumber.class);
        assertEquals("84907000001", text(phone, R.id.edtInputPhoneNumber));
        // A prefilled number leaves Continue enabled without any typing.
        assertTrue(phone.findViewById(R.id.btnInputContinue).isEnabled());
    }

    @Test
    public void numberEntryAnswersTheEmptyFieldAndTheServersRefusals() throws Exception {
        Activity phone = phoneScreen();
        EditText number = phone.findViewById(R.id.edtInputPhoneNumber);
        number.onEditorAction(EditorInfo.IME_NULL); // the keyboard's enter
        assertEquals("This field is required", number.getError().toString());
        // The short number and the number of another prefix get different errors; refusal waits
        // past the button's guard before each try.
        assertEquals("Wrong phone number", refusal(phone, "090701234"));
        assertEquals("Not a number of this operator", refusal(phone, "0970700001"));
        // Neither refusal moves on to the code screen.
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void wholeChainFromTheLauncherToHome() throws Exception {
        // A one-second countdown lets the Get code button appear within the test instead of after
        // 30 seconds.
        Constants.TIME_TO_HIDE_GET_CODE_BUTTON = 1;
        Robolectric.setupContentProvider(HomeTest.Provider.class, "sms"); // the inbox the login scans: empty
        Activity phone = phoneScreen();
        ((EditText) phone.findViewById(R.id.edtInputPhoneNumber)).setText("0907000002");
        phone.findViewById(R.id.btnInputContinue).performClick();
        await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Activity code = next(phone, ActivityInputCode.class);
        // Both screens lay their first field out below the action bar, as assertBelowTheActionBar
        // checks.
        assertBelowTheActionBar(phone, R.id.edtInputPhoneNumber);
        assertBelowTheActionBar(code, R.id.edtInputCodeInputPhoneNumber);
        // The code screen shows the number in international form: the leading 0 of 0907000002
        // becomes (+84).
        assertEquals("(+84)907000002", text(code, R.id.edtInputCodeInputPhoneNumber));
        await(() -> "Get a new code in 1 s".equals(text(code, R.id.tvInputCodeAlert))); // the countdown

        // The OTP the server issued for the number, looked up in its 84 form.
        String otp = servers.mhss.otpOf("84907000002");
        EditText field = code.findViewById(R.id.edtInputCodeInputCode);
        // Builds a code certain to differ from the issued one by changing only its first
        // character: a leading 1 becomes 2, any other becomes 1, so 123456 gives 223456 and 654321
        // gives 154321.
        field.setText(otp.charAt(0) == '1' ? "2" + otp.substring(1) : "1" + otp.substring(1));
        tap(code.findViewById(R.id.btnInputCodeConfirm));
        await(() -> field.getError() != null);
        assertEquals("Wrong code", field.getError().toString());

        View getCode = code.findViewById(R.id.btnInputCodeGetCode);
        await(() -> getCode.isShown()); // after the countdown
        tap(getCode);
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the answer reached the app
        // The server issued a new OTP, so the first one no longer matches.
        assertNotEquals(otp, servers.mhss.otpOf("84907000002")); // a new code went out

        // Read again so the field gets the second OTP, the one the confirm must accept.
        field.setText(servers.mhss.otpOf("84907000002"));
        tap(code.findViewById(R.id.btnInputCodeConfirm));
        await(() -> shadowOf(code).peekNextStartedActivity() != null);
        next(code, ActivityHome.class);
        // The toast can follow the start of Home, so it is awaited on its own.
        await(() -> "Logged in".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh launch now goes straight to Home, showing the registration was kept.
        next(Robolectric.buildActivity(MainActivity.class).setup().get(), ActivityHome.class);
    }

    /**
     * The 200dp-high landscape screen is too short for either layout, so each must scroll.
     */
    @Test
    @Config(qualifiers = "w480dp-h200dp") // a small phone on its side
    public void numberAndCodeScreensScrollOnASmallScreen() {
        Activity phone = phoneScreen();
        // Checked before typing, while the layout is at its starting scroll position.
        assertScrolls(phone.findViewById(R.id.layoutInputPhoneNumber));
        ((EditText) phone.findViewById(R.id.edtInputPhoneNumber)).setText("0907000003");
        phone.findViewById(R.id.btnInputContinue).performClick();
        await(() -> shadowOf(phone).peekNextStartedActivity() != null);
        assertScrolls(next(phone, ActivityInputCode.class).findViewById(R.id.layoutInputCode));
    }

    /** A finger drags the content up, or down when it shows scrolled (to the focused field): it follows. */
    private static void assertScrolls(View screen) {
        // A screen already scrolled (to a focused field) is dragged down and one at rest is
        // dragged up, so the drag always has room: step is +8 pixels when scrollY is above zero,
        // -8 otherwise.
        int before = screen.getScrollY();
        int step = before > 0 ? 8 : -8;
        int[] at = new int[2];
        screen.getLocationInWindow(at);
        // The touch starts at the view's centre in window coordinates, since the events are
        // dispatched from the root view.
        float x = at[0] + screen.getWidth() / 2f;
        float y = at[1] + screen.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart carry the finger 80 pixels in all; the up event ends at the last
        // move's point, 220 ms after the down.
        for (int i = 1; i <= 10; i++) {
            screen.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        screen.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + step * 10, 0));
        // Scrolling must go opposite to the finger: with step -8 (finger up) scrollY must grow,
        // with +8 it must shrink; an unchanged scrollY gives zero and fails.
        assertTrue((screen.getScrollY() - before) * step < 0);
    }

    /** The number screen as a new user reaches it: launcher, Welcome tapped (permissions held, no number known). */
    private Activity phoneScreen() {
        // Granted up front, so no permission result has to be delivered before the number screen
        // starts.
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity welcome = next(Robolectric.buildActivity(MainActivity.class).setup().get(), ActivityWelcome.class);
        welcome.findViewById(R.id.layoutWelcome).performClick();
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return next(welcome, ActivityInputPhoneNumber.class);
    }

    /** Types the number, presses Continue (over a second after the last try) and returns the error the field shows. */
    private static String refusal(Activity phone, String number) throws InterruptedException {
        EditText field = phone.findViewById(R.id.edtInputPhoneNumber);
        field.setText(number);
        // Cleared first so the await below waits for the new answer and not the previous error.
        field.setError(null);
        Thread.sleep(1100);
        phone.findViewById(R.id.btnInputContinue).performClick();
        await(() -> field.getError() != null);
        return field.getError().toString();
    }

    /** The field starts below the screen's action bar (the screens lay out under a translucent status bar). */
    private static void assertBelowTheActionBar(Activity screen, int field) {
        // The action bar's container, by the appcompat support library's id.
        View bar = screen.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        int[] barAt = new int[2];
        int[] fieldAt = new int[2];
        bar.getLocationInWindow(barAt);
        screen.findViewById(field).getLocationInWindow(fieldAt);
        // The field's top must be at or below the bar's bottom edge, both in window coordinates.
        assertTrue(fieldAt[1] >= barAt[1] + bar.getHeight());
    }

    /** Taps the view a second after the last tap (the code screen ignores quicker taps). */
    private static void tap(View view) {
        // Advances the main looper's clock by a second, running what falls due, instead of
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity started, after checking its type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the started-activity queue, so a later call sees the next one; if
        // nothing was started, getComponent is called on null and throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the started intent so its extras reach the screen, and run through setup up
        // to resumed and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
