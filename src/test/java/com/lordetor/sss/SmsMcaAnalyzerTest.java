/*
 * Checks that the SMS analyzer, built from a pipe-separated pattern naming a sender, a message
 * template and date and time formats, recognises a missed-call summary and turns it into one
 * record per call.
 */
package com.lordetor.sss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordetor.sss.Entity.MCAEntity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class SmsMcaAnalyzerTest {

    static final String PATTERN = "8066|MCA|MNO|{MSISDN} called you {NUMBER} times, last at {TIME} {DATE}.|dd/MM/yyyy|HH:mm";
    static final String SMS = "0912345678 called you 3 times, last at 08:30 01/02/2024. "
            + "0987654321 called you 1 times, last at 21:05 31/01/2024.";

    @Test
    public void mcaSmsGivesCallerTimeAndOneRecordPerCall() throws Exception {
        SmsMcaAnalyzer analyzer = SmsMcaAnalyzer.getInstance(PATTERN);
        assertTrue(analyzer.isSmsMca("8066"));
        McaAnalyzerResult result = analyzer.analyze("8066", SMS);
        LinkedList<MCAEntity> calls = result.getMcaInfo().getmMCAEntity();
        // The text reports 3 calls from the first caller and 1 from the second, so 3 + 1 = 4
        // records in message order, each with the time of its caller's last call.
        assertEquals(4, calls.size());
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        for (int i = 0; i < 3; i++) {
            assertEquals("0912345678", calls.get(i).getCaller());
            assertEquals(f.parse("01/02/2024 08:30").getTime(), calls.get(i).getCallTime());
        }
        assertEquals("0987654321", calls.get(3).getCaller());
        assertEquals(f.parse("31/01/2024 21:05").getTime(), calls.get(3).getCallTime());
        String id = result.getSession_MCA_id();
        // The session id is 5 to 16 digits, and a second analysis of the same text gets a
        // different one.
        assertTrue(id.matches("\\d{5,16}"));
        assertNotEquals(id, analyzer.analyze("8066", SMS).getSession_MCA_id());
    }

    @Test
    public void otherSenderOrOtherTextGivesNothing() {
        SmsMcaAnalyzer analyzer = SmsMcaAnalyzer.getInstance(PATTERN);
        assertFalse(analyzer.isSmsMca("0912345678"));
        // A foreign sender, a text that fits no template and an analyzer built with no pattern
        // each give a result with no call info rather than an exception.
        assertNull(analyzer.analyze("0912345678", SMS).getMcaInfo());
        assertNull(analyzer.analyze("8066", "Your balance is 10000.").getMcaInfo());
        assertNull(SmsMcaAnalyzer.getInstance("").analyze("8066", SMS).getMcaInfo());
    }
}
