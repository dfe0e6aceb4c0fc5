package com.lordetor.sss;

import com.lordetor.sss.Entity.ShortCodeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the missed-call records out of an SMS text by a message template (see SmsMcaAnalyzer
 * for the layout): each {KEY} in the template takes one run of non-space characters (digits for
 * NUMBER), the rest of the template must appear as written.
 */
public class ParseMcaSms {

    private static final Pattern ITEM = Pattern.compile("\\{(\\w+)\\}");
    private final List<String> keys = new ArrayList<String>();
    private final Pattern message;
    private final String dateFormat;
    private final String timeFormat;

    public ParseMcaSms(String template, String dateFormat, String timeFormat) {
        StringBuilder regex = new StringBuilder();
        Matcher item = ITEM.matcher(template);
        int end = 0;
        while (item.find()) {
            regex.append(Pattern.quote(template.substring(end, item.start())));
            regex.append(item.group(1).equalsIgnoreCase(ShortCodeEntity.ITEM_MCANUM) ? "(\\d+)" : "(\\S+)");
            keys.add(item.group(1));
            end = item.end();
        }
        regex.append(Pattern.quote(template.substring(end)));
        this.message = Pattern.compile(regex.toString());
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    /**
     * One list of "KEY=value" items for each place the template matches in the text, in order;
     * null when it matches nowhere.
     */
    public List<List<String>> parse(String smsContent) {
        List<List<String>> records = new ArrayList<List<String>>();
        Matcher matcher = message.matcher(smsContent);
        while (matcher.find()) {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < keys.size(); i++) {
                items.add(keys.get(i) + "=" + matcher.group(i + 1));
            }
            records.add(items);
        }
        return records.isEmpty() ? null : records;
    }

    /**
     * The SimpleDateFormat pattern of DATE or TIME, "" when none was given or for other keys.
     */
    public String getItemFormat(String itemKey) {
        if (ShortCodeEntity.ITEM_DATE.equalsIgnoreCase(itemKey)) {
            return dateFormat;
        }
        return ShortCodeEntity.ITEM_TIME.equalsIgnoreCase(itemKey) ? timeFormat : "";
    }
}
