package com.lordetor.sss;

import com.lordetor.sss.Entity.ShortCodeList;

/**
 * Tells MCA SMS by their sender and reads their missed calls, by the filter pattern that the MCA
 * config delivers (FILLTER_PARTTERN, kept under prefs_config_filter_pattern).
 * <p>
 * Layout of the pattern: one entry per line ("\n" between entries), each entry six fields split
 * by "|" (the last two may be left out):
 * <pre>
 * shortCode|brandName|operator|template|dateFormat|timeFormat
 * 8066|MCA|MNO|{MSISDN} called you {NUMBER} times, last at {TIME} {DATE}.|dd/MM/yyyy|HH:mm
 * </pre>
 * shortCode and brandName are the senders the entry takes (one may be empty), operator is a name.
 * The template is the message text with the items MSISDN (caller), NUMBER (count of calls), DATE
 * and TIME written as {KEY}; it may match several times in one SMS, one record each time.
 * dateFormat and timeFormat are SimpleDateFormat patterns; empty means dd/MM/yyyy and HH:mm.
 * Fields are trimmed, so no field may hold "|" or a line break. Entries with fewer than four
 * fields are skipped; a later entry is tried before an earlier one.
 */
public class SmsMcaAnalyzer {

    private static SmsMcaAnalyzer instance;
    private static long lastSessionId;
    private final String pattern;
    private final ShortCodeList shortCodeList = new ShortCodeList();

    private SmsMcaAnalyzer(String pattern) {
        this.pattern = pattern;
        for (String entry : pattern.split("\n")) {
            String[] field = entry.split("\\|");
            if (field.length >= 4) {
                shortCodeList.addShortCode(field[0].trim(), field[1].trim(), field[2].trim(),
                        new ParseMcaSms(field[3].trim(), field.length > 4 ? field[4].trim() : "",
                                field.length > 5 ? field[5].trim() : ""));
            }
        }
    }

    /**
     * The analyser of this pattern; it is built again only when the pattern changes.
     */
    public static synchronized SmsMcaAnalyzer getInstance(String pattern) {
        if (instance == null || !instance.pattern.equals(pattern)) {
            instance = new SmsMcaAnalyzer(pattern);
        }
        return instance;
    }

    public boolean isSmsMca(String fromAddress) {
        return shortCodeList.isMatch(fromAddress);
    }

    /**
     * Never null. The session id is the time in ms, raised past the last one given, so it is new
     * for each SMS and leaves room in a long for the page index PageCallManager appends.
     */
    public McaAnalyzerResult analyze(String fromAddress, String smsContent) {
        return new McaAnalyzerResult(shortCodeList.parseSmsMca(fromAddress, smsContent), nextSessionId());
    }

    private static synchronized String nextSessionId() {
        lastSessionId = Math.max(lastSessionId + 1, System.currentTimeMillis());
        return String.valueOf(lastSessionId);
    }
}
