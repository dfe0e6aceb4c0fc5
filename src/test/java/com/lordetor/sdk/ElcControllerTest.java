/*
 * Drives the account SDK the way the app does, against the servers from TestSupport, with
 * Robolectric supplying the Android context. Each test signs in its own number so server state
 * does not cross over, and tearDown resets shared state. Calls are asynchronous, so callbacks fill
 * one-element arrays or lists and the tests wait on them with await. code() wraps a call whose
 * listener reports an integer and returns that integer. Preference keys read here hold the SDK's
 * session, authentication id and expiry.
 */
package com.lordetor.sdk;

import static com.ralrerio.mca.TestSupport.await;
import static com.ralrerio.mca.TestSupport.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.lordetor.sdk.callback.LoginListener;
import com.lordetor.sdk.model.AccountInfo;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.task.config.ResponseReqGetConfig;
import com.lordetor.sdk.task.getMsisdn.ResponseGetMsisdn;
import com.lordetor.sdk.task.getPromotion.ResponseGetPromotion;
import com.lordetor.sdk.task.requestPush.PushDetail;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.lordetor.sdk.util.PreferenceElc;
import com.ralrerio.mca.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The account SDK as the app drives it, against the MHSS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElcControllerTest {
    private Application app;
    private StandIns servers;
    private ElcController elc;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        servers = TestSupport.servers();
        elc = ElcController.getInstance();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void codeRequestedThenWrongAndRightCodeThenLoginOpensSession() {
        // Three numbers of different shapes get three codes: the short one gets 1, the one with
        // another prefix gets 101, and the well-formed one gets 0, after which the server holds a
        // one-time code for it.
        assertEquals(1, code(l -> elc.activate(app, "8490123", null, l)));
        assertEquals(101, code(l -> elc.activate(app, "84701234567", null, l)));
        assertEquals(0, code(l -> elc.activate(app, "84901234567", null, l)));
        String otp = servers.mhss.otpOf("84901234567");
        // Picks a code sure to differ from the real one, so the wrong-code path returns 3 whatever
        // code the server issued.
        String wrong = otp.equals("000000") ? "111111" : "000000";
        assertEquals(3, code(l -> elc.activateWithCode(app, "84901234567", wrong, l)));
        assertEquals(0, code(l -> elc.activateWithCode(app, "84901234567", otp, l)));

        // signIn runs the login for the number, and the session it leaves in preferences must map
        // back to that number on the server.
        TestSupport.signIn(app, "84901234567");
        String session = PreferenceElc.getString(app, "prefs_session_id", "");
        assertEquals("84901234567", servers.mhss.accountOfSession(session));
        // a later call goes out with that session
        final AccountInfo[] info = {null};
        elc.getAccountInfo(app, a -> info[0] = a);
        await(() -> info[0] != null);
        assertEquals("84901234567", info[0].getPhoneNumber());
        assertNotNull(info[0].getUserFacebookInfo());
    }

    @Test
    public void configPointsTheAppAtTheStandIns() {
        TestSupport.signIn(app, "84901234501");
        final ResponseReqGetConfig[] config = {null};
        elc.getConfig(app, r -> config[0] = r);
        await(() -> config[0] != null);
        assertEquals(0, config[0].getResult().getCode());
        // After getConfig, the service, notification and promotion addresses held by ConfigManager
        // all point at the server base, each with its own path.
        assertEquals(servers.base + "/mca", ConfigManager.getInstance().getUrlService(app));
        assertEquals(servers.base + "/notif", ConfigManager.getInstance().getUrlNotification(app));
        assertEquals(servers.base + "/promo", ConfigManager.getInstance().getUrlPromotion(app));
        assertTrue(ConfigManager.getInstance().isShowPromotionTab(app));
    }

    @Test
    public void accountInfoUpdatedThenRead() {
        TestSupport.signIn(app, "84901234502");
        AccountInfo update = new AccountInfo();
        update.setFullName("Lan Pham");
        update.setBirthday("02031990");
        update.setGender("1");
        update.setPhoneNumber("84901234502");
        assertEquals(0, code(l -> elc.updateAccountInfo(app, update, l)));
        final AccountInfo[] info = {null};
        elc.getAccountInfo(app, a -> info[0] = a);
        await(() -> info[0] != null);
        assertEquals("Lan Pham", info[0].getFullName());
        assertEquals("02031990", info[0].getBirthday());
        assertEquals("1", info[0].getGender());
    }

    @Test
    public void refusedSessionLogsInAgainAndRetries() {
        TestSupport.signIn(app, "84901234503");
        String old = PreferenceElc.getString(app, "prefs_session_id", "");
        // the server ends the session; the SDK still holds it and gets code 10 on its next call
        assertEquals(0, code(l -> elc.logout(app, l)));
        getConfig();
        final List<Integer> codes = new ArrayList<>();
        // The listener is called more than once: first with 10 for the refused session, then with
        // 0 after the SDK logs in again and retries. So the test waits for 0 and checks the first
        // entry.
        elc.registerNotification(app, "token-1", codes::add);
        await(() -> codes.contains(0));
        assertEquals(10, (int) codes.get(0));
        String renewed = PreferenceElc.getString(app, "prefs_session_id", "");
        // The retry holds a new session id that the server ties to the same number.
        assertNotEquals(old, renewed);
        assertEquals("84901234503", servers.mhss.accountOfSession(renewed));
    }

    @Test
    public void pushDetailRetriedAfterWrongSession() {
        TestSupport.signIn(app, "84901234504");
        String url = servers.mhss.addPushDetail("News", "Hello", "http://127.0.0.1/news");
        assertEquals(0, code(l -> elc.logout(app, l)));
        final List<PushDetail> details = new ArrayList<>();
        // getPushDetail answers twice here: null for the refused first try and the detail from the
        // retry.
        elc.getPushDetail(app, url, details::add);
        await(() -> details.size() == 2);
        assertNull(details.get(0));
        assertEquals("http://127.0.0.1/news", details.get(1).getUrl());
        // no new session to be had: the caller still gets an answer (no detail)
        assertEquals(0, code(l -> elc.logout(app, l)));
        // With the authentication id replaced, the login cannot succeed; two more answers still
        // arrive, and the last holds null.
        PreferenceElc.setString(app, "prefs_authentication_id", "revoked");
        elc.getPushDetail(app, url, details::add);
        await(() -> details.size() == 4);
        assertNull(details.get(3));
    }

    @Test
    public void promotionsComeInPages() {
        TestSupport.signIn(app, "84901234505");
        getConfig();
        // Twelve promotions split into pages of ten and two: page 1 has 10, page 2 has the
        // remaining 2, and page 9, past the end, is empty rather than an error.
        for (int id = 1; id <= 12; id++) servers.mhss.addPromotion(id, "Offer " + id, servers.base + "/img" + id, "http://example.com");
        assertEquals(10, promotions(1).getListPromotion().size());
        assertEquals(2, promotions(2).getListPromotion().size());
        assertEquals(0, promotions(9).getListPromotion().size());
    }

    @Test
    public void refusedLoginTellsTheAppAndGivesNoSession() {
        TestSupport.signIn(app, "84901234506");
        // A replaced authentication id and an expiry of 0 make refreshSessionId log in again, and
        // that login is refused.
        PreferenceElc.setString(app, "prefs_authentication_id", "revoked");
        PreferenceElc.setLong(app, "prefs_time_to_expired", 0);
        final String[] session = {null};
        elc.refreshSessionId(app, s -> session[0] = s);
        await(() -> session[0] != null);
        // Failure is reported as an empty session string rather than null, and the wrong-logic
        // action is the last broadcast sent.
        assertEquals("", session[0]);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("intent_action_wrong_logic", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void msisdnFromTheNetwork() {
        servers.mhss.msisdn = "84901234507";
        final ResponseGetMsisdn[] answer = {null};
        elc.getMsisdn(app, r -> answer[0] = (ResponseGetMsisdn) r);
        await(() -> answer[0] != null);
        // The server's number is cleared as soon as the answer arrives, before any assert can stop
        // the test.
        servers.mhss.msisdn = "";
        assertEquals("84901234507", answer[0].getMsisdn());
    }

    @Test
    public void everyLoginCallerAndAccountInfoCallerIsAnswered() {
        TestSupport.signIn(app, "84901234508");
        final List<Integer> answers = new ArrayList<>();
        LoginListener listener = new LoginListener() {
            @Override
            public void onSuccess() {
                answers.add(0);
            }

            @Override
            public void onFailed(int errorCode) {
                answers.add(errorCode);
            }
        };
        elc.login(app, listener);
        // The second login starts before the first has answered; both listeners must still hear
        // success, so the list ends as two zeros.
        elc.login(app, listener); // while the first is in flight
        await(() -> answers.size() == 2);
        assertEquals(Arrays.asList(0, 0), answers);
        // the session ends and no new one is to be had: the caller still hears back
        assertEquals(0, code(l -> elc.logout(app, l)));
        // With the session ended and the authentication id replaced, getAccountInfo cannot get a
        // session but still calls back once, with null.
        PreferenceElc.setString(app, "prefs_authentication_id", "revoked");
        final List<AccountInfo> info = new ArrayList<>();
        elc.getAccountInfo(app, info::add);
        await(() -> info.size() == 1);
        assertNull(info.get(0));
    }

    @Test
    public void backgroundTaskLeavesNoThreadBehind() throws Exception {
        final Thread[] worker = {null};
        AsyncTaskTools.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                worker[0] = Thread.currentThread();
                return null;
            }
        });
        // doInBackground must run on a worker thread that finishes; join waits at most five
        // seconds before the test checks that the thread is no longer alive.
        await(() -> worker[0] != null);
        worker[0].join(5000);
        assertFalse(worker[0].isAlive());
    }

    /**
     * Fetches the config and waits for an answer, whatever its result.
     */
    private void getConfig() {
        final boolean[] done = {false};
        elc.getConfig(app, r -> done[0] = true);
        await(() -> done[0]);
    }

    /**
     * Fetches one page of promotions, waits for it and fails the test unless the response code is
     * 0.
     */
    private ResponseGetPromotion promotions(int page) {
        final ResponseGetPromotion[] answer = {null};
        elc.getPromotion(app, page, r -> answer[0] = r);
        await(() -> answer[0] != null);
        assertEquals(0, answer[0].getResponseCode());
        return answer[0];
    }
}
