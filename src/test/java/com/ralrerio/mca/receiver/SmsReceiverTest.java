/*
 * Delivers hand-built SMS broadcasts to SmsReceiver and checks two paths. On the first, the code
 * SMS from 9232 fills ActivityInputCode's field, and the login that follows scans a fixed inbox.
 * On the second, a live MCA SMS from 8066 arrives for a signed-in user and must open the popup.
 * Both paths end in assertCalls: the same MCA text, live or scanned, must give one stored page of
 * three calls. receive encodes each text as a 3GPP PDU, and Inbox serves the inbox rows.
 */
package com.ralrerio.mca.receiver;

import static com.ralrerio.mca.TestSupport.await;
import static com.ralrerio.mca.TestSupport.code;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.EditText;

import com.lordetor.sdk.ElcController;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.view.activity.ActivityInputCode;
import com.ralrerio.mca.view.activity.ActivityPopupDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Incoming SMS (J4's code from 9232, J10's MCA SMS live and in the inbox scan after login) through SmsReceiver. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    /**
     * Parsed, it should give caller 84901234567, 3 calls, and a last call at 08:30 on 01/02/2024.
     */
    static final String MCA_SMS = "0901234567 called you 3 times, last at 08:30 01/02/2024.";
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
    public void codeFromSmsFillsTheFieldAndLoginScansTheInbox() throws Exception {
        String number = "84932000101";
        assertEquals(0, code(l -> ElcController.getInstance().activate(app, number, null, l)));
        String otp = servers.mhss.otpOf(number);
        // Columns are _id, address, person, body, date and type. The code SMS has the larger date,
        // 2, so it comes first, matching the newest-first inbox.
        Inbox.rows = new Object[][] {{1, "9232", null, "Your code: " + otp, 2L, 1}, {2, "8066", null, MCA_SMS, 1L, 1}};
        Robolectric.setupContentProvider(Inbox.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ActivityInputCode activity = Robolectric.buildActivity(ActivityInputCode.class).setup().get();

        receive("9232", "Your code: " + otp);
        assertEquals(otp, ((EditText) activity.findViewById(R.id.edtInputCodeInputCode)).getText().toString());
        // Login and the inbox scan run after the code is filled; their end is seen only through
        // the prefs flag.
        await(() -> PreferenceUtil.getBoolean(app, "prefs_is_scanned_inbox")); // the scan is over
        assertCalls(PageCallManager.getInstance().getAllPageCallFromDB());
    }

    @Test
    public void mcaSmsBecomesStoredCallsAndOpensThePopup() throws Exception {
        // Sets up as TestSupport.registered does, both configs included, but without setting
        // prefs_is_registered.
        TestSupport.signIn(app, "84932000102");
        final boolean[] done = {false, false};
        ElcController.getInstance().getConfig(app, r -> done[0] = true);
        await(() -> done[0]);
        SSSController.getInstance().getMcaConfig(i -> done[1] = true);
        await(() -> done[1]);

        receive("8066", MCA_SMS);
        assertCalls(PageCallManager.getInstance().getAllPageCallFromDB());
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPopupDialog.class.getName(), popup.getComponent().getClassName());
        // The popup gets the call count, 3, in intent_key_1.
        assertEquals(3, popup.getIntExtra("intent_key_1", 0));
    }

    private void assertCalls(List<PageCallItem> pages) throws Exception {
        assertEquals(1, pages.size());
        assertEquals("84901234567", pages.get(0).getPhoneNumber());
        assertEquals(3, pages.get(0).getCallCount());
        long time = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/02/2024 08:30").getTime();
        assertEquals(time, pages.get(0).getLastTime());
    }

    /** Broadcasts SMS_RECEIVED as the phone does, with one UCS-2 SMS-DELIVER PDU. */
    private void receive(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(4); // SMS-DELIVER
        // The address length counts digits, not bytes: "8066" gives 4.
        pdu.write(from.length());
        // 0x81 is the 3GPP type of address for an unknown number type on the ISDN telephone
        // numbering plan.
        pdu.write(0x81);
        // An odd digit count is padded with F to fill the last semi-octet.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its digits swapped, so "8066" becomes 0x08 0x66.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(8); // UCS-2
        // The seven-octet service-centre time stamp, which the tests never read.
        for (int i = 0; i < 7; i++) pdu.write(0x11); // time stamp
        byte[] text = body.getBytes(Charset.forName("UTF-16BE"));
        // For UCS-2 the length counts octets and goes in one byte, so a body must stay within 70
        // characters; MCA_SMS has 56, which gives 112 octets.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The "pdus" array and "format" extras are what the platform's
        // SmsMessage.getMessagesFromIntent reads.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Runs the receiver on the main looper before the caller's assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The phone's SMS inbox (content://sms/inbox), newest first. */
    public static class Inbox extends TestSupport.Provider {
        /**
         * Static because Robolectric builds the provider itself; a test must set it before any
         * query, or query throws on null.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order, and returns every row as given.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "address", "person", "body", "date", "type"});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
    }
}
