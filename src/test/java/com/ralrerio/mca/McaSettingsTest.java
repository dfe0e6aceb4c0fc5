package com.ralrerio.mca;

import static com.ralrerio.mca.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.TaskListener;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.task.newApi.email.activeEmail.ActiveEmailCMD;
import com.ralrerio.mca.task.newApi.email.deActiveEmail.DeActiveEmailCMD;
import com.ralrerio.mca.task.newApi.email.registerEmail.RegisterEmailCMD;
import com.ralrerio.mca.task.newApi.forward.activePhoneForward.ActivePhoneForwardCMD;
import com.ralrerio.mca.task.newApi.forward.registerForward.RegisterForwardCMD;
import com.ralrerio.mca.task.newApi.forward.unRegisterForward.UnRegisterForwardCMD;
import com.ralrerio.mca.task.newApi.notifyMe.addNumberNotifyMe.AddNumberNotifyMeCMD;
import com.ralrerio.mca.task.newApi.notifyMe.deleteNumberNotifyMe.DeleteNumberNotifyMeCMD;
import com.ralrerio.mca.task.newApi.notifyMe.registerNotifyMe.RegisterNotifyMeCMD;
import com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook.AddContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.deleteAllContactPhoneBook.DeleteAllContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.deleteContactPhoneBook.DeleteContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook.GetListContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook.ResponseGetListContactPhoneBook;
import com.ralrerio.mca.task.newApi.service.activeMca.ActiveMcaCMD;
import com.ralrerio.mca.task.newApi.service.getDetailService.GetDetailServiceCMD;
import com.ralrerio.mca.task.newApi.service.getDetailService.ResponseGetDetailService;
import com.ralrerio.mca.task.newApi.service.resendPin.ResendPinCMD;
import com.ralrerio.mca.task.newApi.sleepTime.addSleepTime.AddSleepTimeCMD;
import com.ralrerio.mca.task.newApi.sleepTime.deleteSleepTime.DeleteSleepTimeCMD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.McaServer;

/** The settings tab's requests (J12-J16), through the CMD classes as FragmentTabSetting and its screens call them. */
@RunWith(RobolectricTestRunner.class)
public class McaSettingsTest {
    private Application app;
    private McaServer mca;

    /**
     * One CMD invocation, given the listener that receives its answer; declaring JSONException
     * lets the lambdas pass on what a CMD's execute throws.
     */
    interface Call {
        void run(TaskListener listener) throws JSONException;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mca = TestSupport.servers().mca;
    }

    @After
    public void tearDown() {
        // Without this, singletons would keep the previous Application and its Volley queues, and
        // a late answer could reach the next test's listener.
        TestSupport.reset();
    }

    @Test
    public void sleepTimeSetAndDeleted() throws Exception {
        subscribed("84931000001");
        // The window runs from 22:30 to 06:00, so it crosses midnight, and the times go in as
        // HH:mm:ss strings.
        assertEquals(200, code(l -> AddSleepTimeCMD.execute(app, "22:30:00", "06:00:00", l)));
        // Reading the service detail back checks what the server stored, not only that it accepted
        // the request.
        ResponseGetDetailService details = result(l -> GetDetailServiceCMD.execute(app, l));
        assertEquals("22:30:00", details.getSleepBegin());
        assertEquals("06:00:00", details.getSleepEnd());
        assertEquals(200, code(l -> DeleteSleepTimeCMD.execute(app, l)));
        // A deleted sleep time leaves an empty begin on the account rather than null.
        assertEquals("", mca.accountOf("84931000001").sleepBegin);
    }

    @Test
    public void emailAddedWithThePinThenDeleted() throws Exception {
        subscribed("84931000002");
        assertEquals(200, code(l -> RegisterEmailCMD.execute(app, l)));
        String pin = mca.pinOf("84931000002");
        assertNotNull(pin);
        // Picks a PIN that cannot match: "1111" when the real one is "0000", otherwise "0000".
        String wrong = pin.equals("0000") ? "1111" : "0000";
        assertEquals(601, code(l -> ActiveEmailCMD.execute(app, "lan@example.com", wrong, l)));
        // The rejected attempt with code 601 must leave no address stored.
        assertEquals("", mca.accountOf("84931000002").email);
        assertEquals(200, code(l -> ActiveEmailCMD.execute(app, "lan@example.com", pin, l)));
        ResponseGetDetailService details = result(l -> GetDetailServiceCMD.execute(app, l));
        assertEquals(1, details.getEmailDetail().getStatus());
        assertEquals("lan@example.com", details.getEmailDetail().getEmail());
        assertEquals(200, code(l -> DeActiveEmailCMD.execute(app, "lan@example.com", l)));
        assertEquals("", mca.accountOf("84931000002").email);
    }

    @Test
    public void forwardNumberAddedWithTheResentPinThenUnregistered() throws Exception {
        subscribed("84931000003");
        assertEquals(200, code(l -> RegisterForwardCMD.execute(app, l)));
        // pinOf is read after the resend, so the activation below uses the latest PIN.
        assertEquals(200, code(l -> ResendPinCMD.execute(app, l)));
        String pin = mca.pinOf("84931000003");
        // a number of another network is refused
        assertEquals(601, code(l -> ActivePhoneForwardCMD.execute(app, "0701234567", pin, l)));
        assertEquals(200, code(l -> ActivePhoneForwardCMD.execute(app, "0901234567", pin, l)));
        // The local number 0901234567 is stored in international form, with its leading 0 replaced
        // by 84.
        assertEquals("84901234567", mca.accountOf("84931000003").forward);
        assertEquals(200, code(l -> UnRegisterForwardCMD.execute(app, l)));
        assertEquals(false, mca.accountOf("84931000003").forwardOn);
    }

    @Test
    public void notifyMeNumbersAddedAndOneDeleted() throws Exception {
        subscribed("84931000004");
        assertEquals(200, code(l -> RegisterNotifyMeCMD.execute(app, l)));
        // A mutable ArrayList, the type that AddNumberNotifyMeCMD.execute takes.
        ArrayList<String> numbers = new ArrayList<>(Arrays.asList("84901111111", "84932222222"));
        assertEquals(200, code(l -> AddNumberNotifyMeCMD.execute(app, numbers, l)));
        // no numbers: nothing is sent (that URL would cancel notify-me)
        assertEquals(-2, code(l -> DeleteNumberNotifyMeCMD.execute(app, new ArrayList<>(), l)));
        ArrayList<String> one = new ArrayList<>(Collections.singletonList("84901111111"));
        assertEquals(200, code(l -> DeleteNumberNotifyMeCMD.execute(app, one, l)));
        // Deleting one number leaves the other.
        assertEquals(Collections.singletonList("84932222222"), mca.accountOf("84931000004").notify);
    }

    @Test
    public void phoneBookAddedListedAndDeleted() throws Exception {
        subscribed("84931000005");
        ArrayList<ContactItem> contacts = new ArrayList<>();
        // Builds 25 contacts, Friend 0 to Friend 24, whose numbers run from 84901000010 (i = 0) to
        // 84901000034 (i = 24).
        for (int i = 0; i < 25; i++) {
            ContactItem c = new ContactItem();
            c.setName("Friend " + i);
            c.setPhoneNumber("849010000" + (10 + i));
            contacts.add(c);
        }
        assertEquals(200, code(l -> AddContactPhoneBookCMD.execute(app, contacts, l)));
        // Page 2 holds the last five of the 25 contacts and begins with Friend 20, the 21st added.
        ResponseGetListContactPhoneBook page2 = result(l -> GetListContactPhoneBookCMD.execute(app, 2, l));
        assertEquals(2, page2.getPage());
        assertEquals(5, page2.getListPhoneBook().size());
        assertEquals("Friend 20", page2.getListPhoneBook().get(0).getName());
        // no ids: nothing is sent (that URL would delete the whole phone book)
        assertEquals(-2, code(l -> DeleteContactPhoneBookCMD.execute(app, new ArrayList<>(), l)));
        // The id passed is Friend 0's phone number, so contacts are deleted by number.
        ArrayList<String> one = new ArrayList<>(Collections.singletonList("84901000010"));
        assertEquals(200, code(l -> DeleteContactPhoneBookCMD.execute(app, one, l)));
        assertEquals(24, mca.accountOf("84931000005").phoneBook.size());
        assertEquals(200, code(l -> DeleteAllContactPhoneBookCMD.execute(app, l)));
        assertEquals(0, mca.accountOf("84931000005").phoneBook.size());
    }

    @Test
    public void settingsNeedAnActiveService() throws Exception {
        // Signed in and configured, but ActiveMca is never called, so the account has no active
        // service and both requests answer 203.
        signedIn("84931000006");
        assertEquals(203, code(l -> RegisterEmailCMD.execute(app, l)));
        assertEquals(203, code(l -> AddSleepTimeCMD.execute(app, "22:00:00", "06:00:00", l)));
    }

    private void signedIn(String number) {
        TestSupport.signIn(app, number);
        final boolean[] done = {false};
        // getConfig stores the SDK config that the CMD requests depend on. The one-element array
        // lets the callback mark completion, and await idles the looper until it does.
        ElcController.getInstance().getConfig(app, r -> done[0] = true);
        await(() -> done[0]);
    }

    private void subscribed(String number) throws Exception {
        signedIn(number);
        // Funds the account first; activating package "1" must then answer 200, or the test stops
        // here.
        mca.credit(number, 1000);
        assertEquals(200, code(l -> ActiveMcaCMD.execute(app, "1", l)));
    }

    @SuppressWarnings("unchecked")
    private <T> T result(Call call) throws JSONException {
        // A one-element array, because a lambda cannot assign a local variable.
        final Object[] answer = {null};
        call.run(o -> answer[0] = o);
        // A null answer never ends the wait, so a listener called only with null fails after
        // await's 10 seconds.
        await(() -> answer[0] != null);
        // Unchecked: T comes from the assignment target, and a mismatch surfaces as a
        // ClassCastException in the caller.
        return (T) answer[0];
    }

    /** The responseCode of the answer (the Response classes share no type). */
    private int code(Call call) throws Exception {
        Object answer = result(call);
        // Throws NoSuchMethodException for an answer without getResponseCode.
        return (Integer) answer.getClass().getMethod("getResponseCode").invoke(answer);
    }
}
