/*
 * Exercises SSSController and the MCA commands against the test servers. Each test first signs in
 * and fetches the SDK config through signedIn, so the service address is known. Answers arrive on
 * callbacks: mcaConfig and answer wait for a non-null result, and the values stored in preferences
 * and in the page and call databases are read back. tearDown resets shared state between tests.
 */
package com.ralrerio.mca;

import static com.ralrerio.mca.TestSupport.await;
import static com.ralrerio.mca.TestSupport.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.util.PreferenceElc;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrerio.mca.database.MissCallManager;
import com.ralrerio.mca.database.PackageManager;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.listener.McaListener;
import com.ralrerio.mca.model.PackageItem;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.task.getMcaConfig.GetMcaConfigCMD;
import com.ralrerio.mca.task.getMcaConfig.MCAConfigInfo;
import com.ralrerio.mca.task.getMcaConfig.ResponseGetMcaConfig;
import com.ralrerio.mca.task.getMissCall.GetMissCallCMD;
import com.ralrerio.mca.task.getMissCall.ResponseGetMissCall;
import com.ralrerio.mca.task.newApi.service.activeMca.ResponseActiveMCA;
import com.ralrerio.mca.task.newApi.service.deActiveMca.ResponseDeActiveMCA;
import com.ralrerio.mca.task.newApi.service.getListPackage.GetListPackageCMD;
import com.ralrerio.mca.task.newApi.service.getListPackage.ResponseGetListPackage;
import com.ralrerio.mca.task.newApi.service.getMyPackage.ResponseGetMyPackage;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.view.activity.ActivityPopupDialog;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MhssServer;
import standin.StandIns;

/** The MCA config, missed calls and the subscription (J1, J4, J7, J10, J11) through SSSController, as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class McaControllerTest {
    private Application app;
    private StandIns servers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        servers = TestSupport.servers();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void applicationKeepsItsContextAndStartsImageLoaderAndSdk() {
        // The application must keep the Robolectric application as its context and have set up the
        // image loader and the SDK when it started.
        assertSame(app, SSSApplication.getContext());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("YOUR_SERVICE_1_API_KEY", ElcController.getInstance().getServiceApiKey(app));
    }

    @Test
    public void mcaConfigStoresTheFivePreferences() {
        signedIn("84932000001");
        MCAConfigInfo info = mcaConfig();
        // The filter pattern and the operator prefixes are compared with the server's fixed
        // values; the three texts are compared with what the returned config info reports.
        assertEquals(servers.mca.filterPattern, PreferenceUtil.getString(app, "prefs_config_filter_pattern", null));
        assertEquals(MhssServer.OPERATOR_PREFIXES, PreferenceUtil.getString(app, "prefs_config_network_prefix", null));
        assertEquals(info.getContentForwardGuide(), PreferenceUtil.getString(app, "prefs_config_forward_guide", null));
        assertEquals(info.getShareSms(), PreferenceUtil.getString(app, "prefs_config_share_sms", null));
        assertEquals(info.getShareFacebook(), PreferenceUtil.getString(app, "prefs_config_share_facebook", null));
        assertNotNull(info.getShareFacebook());
    }

    @Test
    public void wrongSessionLogsInAgainAndTheRetryIsAnswered() {
        signedIn("84932000002");
        // the server ends the session the app still holds: 210, then the retry with the new session
        assertEquals(0, code(l -> ElcController.getInstance().logout(app, l)));
        // A non-null network prefix shows that the retried answer reached the callback, not the
        // refused one.
        assertNotNull(mcaConfig().getNetworkPrefix());
    }

    @Test
    public void missedCallsFetchedStoredAndShown() {
        String number = "84932000003";
        signedIn(number);
        long now = System.currentTimeMillis();
        // Three calls: two from one caller under a local and an international form of the number,
        // and one from another caller, so the database should end with two pages.
        servers.mca.recordCall(number, "0901111111", "An", now - 60000);
        servers.mca.recordCall(number, "84901111111", "An", now - 30000);
        servers.mca.recordCall(number, "0932222222", "Binh", now);
        SSSController.getInstance().getMissCall();
        await(() -> PageCallManager.getInstance().getAllPageCallFromDB().size() == 2);

        ArrayList<PageCallItem> pages = PageCallManager.getInstance().getAllPageCallFromDB();
        // Pages are ordered latest call first. Index 0 is the newest caller, and index 1 holds the
        // first caller under the international number, with both calls and both times.
        PageCallItem an = pages.get(1);
        assertEquals("84901111111", an.getPhoneNumber());
        assertEquals(2, an.getCallCount());
        assertEquals(2, MissCallManager.getInstance().getListTimeByPageId(an.getPageId()).size());
        assertEquals("Binh", MissCallManager.getInstance().getNameMcaByPageId(pages.get(0).getPageId()));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPopupDialog.class.getName(), popup.getComponent().getClassName());
        // The popup intent carries 3, the count of all fetched calls.
        assertEquals(3, popup.getIntExtra("intent_key_1", 0));

        // nothing new: 201, and nothing is stored
        final boolean[] answered = {false};
        // The listener marks when the missed-call request finishes, because an empty answer leaves
        // no stored change to wait for.
        ElcController.getInstance().getHttpsRequestMhssQueue(app).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("/MCAInfoCmd")) answered[0] = true;
        });
        SSSController.getInstance().getMissCall();
        await(() -> answered[0]);
        assertEquals(2, PageCallManager.getInstance().getAllPageCallFromDB().size());
    }

    @Test
    public void packageActivatedOncePaidThenShownActiveThenDeactivated() throws Exception {
        String number = "84932000004";
        signedIn(number);
        final ResponseGetListPackage[] list = {null};
        GetListPackageCMD.execute(app, r -> list[0] = (ResponseGetListPackage) r);
        await(() -> list[0] != null);
        // The fetched list is loaded into PackageManager so the first package can be taken by
        // index.
        PackageManager.getInstance().executeDataListPackage(list[0].getListPackage());
        PackageItem daily = PackageManager.getInstance().getListPackage().get(0);

        SSSController mca = SSSController.getInstance();
        // With no credit, activation is refused with 601 and status stays 2. After a credit of
        // 1000, activation gives 200 and status 1 with that package's name, and a second
        // activation gives 600.
        assertEquals(601, this.<ResponseActiveMCA>answer(l -> mca.activeMca(daily.getId(), l)).getResponseCode());
        ResponseGetMyPackage status = answer(mca::getMyPackage);
        assertEquals(2, status.getStatus());

        servers.mca.credit(number, 1000);
        assertEquals(200, this.<ResponseActiveMCA>answer(l -> mca.activeMca(daily.getId(), l)).getResponseCode());
        status = answer(mca::getMyPackage);
        assertEquals(1, status.getStatus());
        assertEquals(daily.getName(), status.getPackageName());
        assertEquals(600, this.<ResponseActiveMCA>answer(l -> mca.activeMca(daily.getId(), l)).getResponseCode());

        // Deactivating returns status to 2, and the balance ends at 0, so the one paid activation
        // used the whole 1000.
        assertEquals(200, this.<ResponseDeActiveMCA>answer(mca::deActiveMca).getResponseCode());
        assertEquals(2, this.<ResponseGetMyPackage>answer(mca::getMyPackage).getStatus());
        assertEquals(0, servers.mca.accountOf(number).balance);
    }

    @Test
    public void configAndMissedCallsAnswerWhenTheServiceCannotBeReached() throws Exception {
        TestSupport.signIn(app, "84932000005");
        // Both commands are pointed at an address that refuses connections; each must still
        // answer, with response code -2.
        PreferenceElc.setString(app, "prefs_config_url_service", "http://127.0.0.1:1/mca"); // nothing listens there
        final Object[] answers = {null, null};
        GetMcaConfigCMD.execute(app, r -> answers[0] = r);
        GetMissCallCMD.execute(app, r -> answers[1] = r);
        await(() -> answers[0] != null && answers[1] != null);
        assertEquals(-2, ((ResponseGetMcaConfig) answers[0]).getResponseCode());
        assertEquals(-2, ((ResponseGetMissCall) answers[1]).getResponseCode());
    }

    /**
     * Signs in and waits for the SDK config, which stores the service address the MCA commands
     * use.
     */
    private void signedIn(String number) {
        TestSupport.signIn(app, number);
        final boolean[] done = {false};
        ElcController.getInstance().getConfig(app, r -> done[0] = true);
        await(() -> done[0]);
    }

    private MCAConfigInfo mcaConfig() {
        final MCAConfigInfo[] info = {null};
        SSSController.getInstance().getMcaConfig(i -> info[0] = i);
        await(() -> info[0] != null);
        return info[0];
    }

    @SuppressWarnings("unchecked")
    private <T> T answer(Consumer<McaListener> call) {
        final Object[] answer = {null};
        call.accept(o -> answer[0] = o);
        await(() -> answer[0] != null);
        return (T) answer[0];
    }
}
