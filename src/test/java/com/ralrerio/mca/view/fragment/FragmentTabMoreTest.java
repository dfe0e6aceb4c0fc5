/*
 * Checks the More tab of ActivityHome through taps and the intents, toasts and dialogs they
 * produce. open registers a number and builds Home; activated also credits the account and
 * activates the MCA service first, then waits until the tab shows the activated state. Each test
 * taps a button and inspects what next returns or the latest toast or dialog, and the MCA server's
 * account records confirm what reached the server. Answers are asynchronous, so the helpers wait
 * with await on the tab's static state field, the progress bar or a recorded broadcast before
 * asserting.
 */
package com.ralrerio.mca.view.fragment;

import static com.ralrerio.mca.TestSupport.await;
import static com.ralrerio.mca.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.util.PreferenceElc;

import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.view.activity.ActivityAdsDetail;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.activity.ActivityWelcome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.McaServer;

/** J18: the More tab of ActivityHome, as the user taps it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTabMoreTest {
    private Application app;
    private McaServer mca;
    private ActivityHome home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mca = TestSupport.servers().mca;
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void activatedServiceDeactivatedAfterConfirmationThenSettingsTabOpens() {
        String number = "84910000101";
        activated(number);
        // The activated package is named in the status line.
        assertEquals(app.getString(R.string.text_service_activated_package, "Daily"), text(R.id.tvMoreService));
        deactivate();
        assertFalse(mca.accountOf(number).active);
        assertEquals(app.getString(R.string.text_service_not_activated), text(R.id.tvMoreService));
        tap(home.findViewById(R.id.btnMoreService)); // activate: the settings tab
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pagerHome)).getCurrentItem());
    }

    @Test
    public void deactivationAfterTheSessionEndedIsReportedOnceTheRetryIsAnswered() {
        String number = "84910000108";
        activated(number);
        // the server ends the session the app still holds: 210, then the retry after a new login
        assertEquals(0, TestSupport.code(l -> ElcController.getInstance().logout(app, l)));
        deactivate();
        // The deactivation still reaches the server after the app logs in again.
        assertFalse(mca.accountOf(number).active);
    }

    @Test
    public void termsOpenThePolicyPageOrToastAnEmptyUrl() {
        String base = TestSupport.servers().base;
        open("84910000102");
        tap(home.findViewById(R.id.btnMoreTermOfService));
        Intent terms = next();
        assertEquals(ActivityAdsDetail.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.btn_guide), terms.getStringExtra("intent_key_1"));
        ActivityAdsDetail page = Robolectric.buildActivity(ActivityAdsDetail.class, terms).setup().get();
        // The web view loads the configured policy address under the servers' base URL.
        assertEquals(base + "/mhss/policy", shadowOf((WebView) page.findViewById(R.id.webAdsDetail)).getLastLoadedUrl());
        // Empties the policy URL in the SDK preferences, so the next tap has nothing to open.
        PreferenceElc.setString(app, "prefs_config_url_policy", "");
        tap(home.findViewById(R.id.btnMoreTermOfService));
        assertEquals("Empty url", ShadowToast.getTextOfLatestToast());
        // No screen was started for the empty URL.
        assertNull(next());
    }

    @Test
    public void feedbackMailsTheConfiguredAddressAndSubject() {
        open("84910000103");
        tap(home.findViewById(R.id.btnMoreFeedback));
        // The mail intent is carried in the started intent's EXTRA_INTENT, the way a chooser
        // carries its target.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Native graphics mode, under which the share dialog's labels are checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareBySmsAndFacebookWithTheConfiguredTexts() {
        open("84910000104");
        tap(home.findViewById(R.id.btnMoreShare));
        TestSupport.assertLabelsShow(shareDialog().getWindow().getDecorView());
        tap(shareDialog().findViewById(R.id.btnShareSMS));
        Intent sms = next();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS share is a VIEW of the messaging MIME type with the text in sms_body.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Never miss a call again: get Missed Call Alert on your phone.", sms.getStringExtra("sms_body"));
        // Opens the share dialog again for the second choice.
        tap(home.findViewById(R.id.btnMoreShare));
        // no Facebook app here: the socialsharing stand-in is asked, then the plain text share opens
        tap(shareDialog().findViewById(R.id.btnShareFacebook));
        Intent post = next();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals("I get every missed call with Missed Call Alert.", post.getStringExtra(Intent.EXTRA_TEXT));
        // a phone with no app for the messaging type: the SMS share opens nothing and the app stays
        shadowOf(app).checkActivities(true);
        tap(home.findViewById(R.id.btnMoreShare));
        tap(shareDialog().findViewById(R.id.btnShareSMS));
        assertNull(next());
    }

    @Test
    public void rateOpensTheStorePage() {
        open("84910000105");
        tap(home.findViewById(R.id.btnMoreVote));
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's package id.
        assertEquals("market://details?id=com.ralrerio.mca", store.getDataString());
    }

    @Test
    public void aboutHelpOpensTheHelpPage() {
        String base = TestSupport.servers().base;
        open("84910000106");
        tap(home.findViewById(R.id.btnMoreAppInfo));
        // The about dialog is looked up by its fragment tag.
        DialogFragment about = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog_about");
        tap(about.getView().findViewById(R.id.btnDialogAboutHelp));
        Intent help = next();
        assertEquals(ActivityAdsDetail.class.getName(), help.getComponent().getClassName());
        assertEquals(app.getString(R.string.btn_app_info), help.getStringExtra("intent_key_1"));
        assertEquals(base + "/mhss/help", help.getStringExtra("intent_key_2"));
        // Following help also dismisses the about dialog.
        assertFalse(about.isAdded());
    }

    @Test
    public void logoutWipesTheRegistrationAndOpensWelcome() throws Exception {
        // A saved profile name and an avatar file, so the logout can be seen removing both.
        PreferenceUtil.setString(app, "prefs_profile_name", "Lan");
        // The avatar path under external storage that the logout must delete.
        java.io.File avatar = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "SSS/userPhoto/avatar.jpg");
        avatar.getParentFile().mkdirs();
        assertTrue(avatar.createNewFile());
        open("84910000107");
        tap(home.findViewById(R.id.btnMoreLogout));
        confirm();
        // Home finishes asynchronously after the confirmation.
        await(home::isFinishing);
        assertEquals(ActivityWelcome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtil.getBoolean(app, "prefs_is_registered"));
        assertEquals("", PreferenceUtil.getString(app, "prefs_profile_name", ""));
        assertFalse(avatar.exists());
    }

    private void open(String number) {
        TestSupport.registered(app, number);
        home = TestSupport.home(app).get();
    }

    /** Opens the More tab of a number whose service the settings tab activated, its status shown. */
    private void activated(String number) {
        TestSupport.registered(app, number);
        // Credit for the activation, which the server refuses without money.
        mca.credit(number, 1000);
        final boolean[] active = {false};
        // Activates package 1 as the settings tab does; the callback runs on any answer, so this
        // waits for the answer, not for success.
        SSSController.getInstance().activeMca("1", r -> active[0] = true);
        await(() -> active[0]);
        home = TestSupport.home(app).get();
        // Home's own status refresh (it may come before the tab is there), then the one the settings tab sends
        View progress = home.findViewById(R.id.progressMore);
        // Waits for Home's own refresh broadcast and the spinner gone, so its answer cannot land
        // after the one sent below.
        await(() -> refreshed() && progress.getVisibility() == View.GONE);
        // The broadcast the settings tab sends after activating; its answer must set the tab's
        // static state to activated.
        app.sendBroadcast(new Intent("action_refresh_setting_mca"));
        await(() -> FragmentTabMore.state == Constants.STATE_SERVICE_ACTIVATED && progress.getVisibility() == View.GONE);
    }

    /** Taps deactivate, agrees, and sees the service unregistered. */
    private void deactivate() {
        tap(home.findViewById(R.id.btnMoreService));
        confirm();
        // The tab's static state changes once the server's answer arrives.
        await(() -> FragmentTabMore.state == Constants.STATE_SERVICE_DE_ACTIVATED);
        // The result dialog has replaced the confirmation as the latest dialog.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_custom_message);
        assertEquals(app.getString(R.string.dialog_info_send_message_de_active_success), message.getText().toString());
    }

    private boolean refreshed() {
        // True once any broadcast with this action has been recorded.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_refresh_setting_mca".equals(i.getAction()));
    }

    /** The screen the app started last, or null. */
    private Intent next() {
        // Takes the intent off the queue, so a second call returns the next start or null.
        return shadowOf(home).getNextStartedActivity();
    }

    private android.app.Dialog shareDialog() {
        // The share dialog is a framework DialogFragment, so it is found in the framework fragment
        // manager, not the support one.
        return ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("dialog_share")).getDialog();
    }

    /** Agrees in the dialog that DialogUtil shows. */
    private static void confirm() {
        // Taps the positive label through TestSupport.tap, which handles the tap timing.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text_button_dialog_custom_positive));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
