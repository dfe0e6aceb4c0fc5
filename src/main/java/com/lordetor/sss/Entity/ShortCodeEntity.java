/*
 * Pairs a short code and brand name with a ParseMcaSms parser and turns SMS text whose code
 * matches either into an MCAInfo of call records. parseSmsMca checks isMatch, asks the parser for
 * lists of "KEY=VALUE" items and builds one MCAEntity per list with parseMCAEntity. Records whose
 * NUMBER exceeds 1 get extra copies, whose IDs come from the clock and a counter shared by all
 * instances.
 */
package com.lordetor.sss.Entity;

import com.lordetor.sss.MCAInfo;
import com.lordetor.sss.ParseMcaSms;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShortCodeEntity {

    public static final String ITEM_MSISDN = "MSISDN";
    public static final String ITEM_MCANUM = "NUMBER";
    public static final String ITEM_DATE = "DATE";
    public static final String ITEM_TIME = "TIME";

    /**
     * Shared by every instance and advanced only through getSequence, so each call hands out a
     * distinct value across all entities.
     */
    protected static int sequence = 0;
    private ParseMcaSms parserObj;
    String shortCode = "shortCode";
    String brandName = "";
    String operator = "";

    /**
     * Compares the trimmed stored code and brand with the untrimmed argument, ignoring case; with
     * the default empty brand, an empty argument matches, while a null argument matches neither.
     */
    public boolean isMatch(String shortCode){
        return this.shortCode.trim().equalsIgnoreCase(shortCode) 
                || brandName.trim().equalsIgnoreCase(shortCode);
    }

    public ParseMcaSms getParserObj() {
        return parserObj;
    }

    public void setParserObj(ParseMcaSms parserObj) {
        this.parserObj = parserObj;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode.trim();
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Returns the value before the increment, so calls yield 0, 1, 2 in turn; the class lock stops
     * concurrent callers from getting the same number.
     */
    public static synchronized int getSequence() {
        return sequence++;
    }

    /**
     * Builds one record from "KEY=VALUE" items, matching keys without regard to case; unknown keys
     * are ignored, and callID, called and callerName keep their defaults, so the result is never
     * null.
     */
    public MCAEntity parseMCAEntity(List<String> list) {
        MCAEntity MCAEntityObj = new MCAEntity();

        for (String item : list) {
            String[] itemElement = item.split("=");
            // Only items that split into exactly two parts count, so "DATE=" (split drops the
            // trailing empty part) and values that contain "=" are skipped.
            if (itemElement.length == 2) {
                if (itemElement[0].equalsIgnoreCase(ITEM_DATE)) {
                    if (itemElement[1].length() > 0) {
                        // The parser's format for the item wins; an empty format falls back to
                        // day/month/year.
                        String formatDate = parserObj.getItemFormat(ITEM_DATE);
                        if (formatDate.length() == 0) {
                            formatDate = "dd/MM/yyyy";
                        }
                        SimpleDateFormat fd = new SimpleDateFormat(formatDate);
                        try {
                            // Adds the date's epoch milliseconds instead of assigning them, so
                            // DATE and TIME combine in either order; a value that fails to parse
                            // is logged and callTime keeps what it had.
                            MCAEntityObj.setCallTime(MCAEntityObj.getCallTime()
                                    + fd.parse(itemElement[1]).getTime());
                        } catch (ParseException ex) {
                            Logger.getLogger(ShortCodeEntity.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                } else if (itemElement[0].equalsIgnoreCase(ITEM_TIME)) {
                    if (itemElement[1].length() > 0) {
                        String formatTime = parserObj.getItemFormat(ITEM_TIME);
                        if (formatTime.length() == 0) {
                            formatTime = "HH:mm";
                        }
                        SimpleDateFormat fd = new SimpleDateFormat(formatTime);
                        try {
                            // A time-only pattern parses onto the epoch day in the default zone,
                            // so subtracting that day's midnight leaves the offset alone: "14:30"
                            // gives 52,200,000 ms.
                            MCAEntityObj.setCallTime(MCAEntityObj.getCallTime()
                                    + fd.parse(itemElement[1]).getTime()
                                    - new SimpleDateFormat("HH:mm:ss").parse("00:00:00").getTime());
                        } catch (ParseException ex) {
                            Logger.getLogger(ShortCodeEntity.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else if (itemElement[0].equalsIgnoreCase(ITEM_MSISDN)) {
                    if (itemElement[1].length() > 0) {
                        MCAEntityObj.setCaller(itemElement[1]);
                    }
                } else if (itemElement[0].equalsIgnoreCase(ITEM_MCANUM)) {
                    if (itemElement[1].length() > 0) {
                        // A non-numeric value throws NumberFormatException, which is not caught
                        // here.
                        MCAEntityObj.setCallNum(Integer.parseInt(itemElement[1]));
                    }
                }
            }
        }
        return MCAEntityObj;
    }

    /**
     * Returns null when neither the code nor the brand matches, or when the parser returns null;
     * otherwise an MCAInfo, which may be empty.
     */
    public MCAInfo parseSmsMca(String shortCode, String smsContent) {
        MCAInfo MCAInfoObj = null;
        if (isMatch(shortCode)) {
            List<List<String>> result = parserObj.parse(smsContent);
            MCAEntity MCAEntityObj;

            if (result == null) {
                MCAInfoObj = null;
            } else {
                MCAInfoObj = new MCAInfo();
                for (List<String> list : result) {
                    MCAEntityObj = parseMCAEntity(list);
                    if (MCAEntityObj != null) {
                        MCAInfoObj.addMCAEntity(MCAEntityObj);
                        if (MCAEntityObj.getCallNum() > 1) {
                            // Pads the result to callNum entries: NUMBER=3 adds the parsed record
                            // plus two copies, and only the copies get a callID.
                            for (int i = 1; i < MCAEntityObj.getCallNum(); i++) {
                                MCAEntity MCAEntityNewObj = new MCAEntity();
                                // The current time in milliseconds as digits, followed by the
                                // shared counter.
                                MCAEntityNewObj.setCallID(String.valueOf(new Date().getTime()) + getSequence());
                                MCAEntityNewObj.setCallNum(MCAEntityObj.getCallNum());
                                MCAEntityNewObj.setCallTime(MCAEntityObj.getCallTime());
                                MCAEntityNewObj.setCalled(MCAEntityObj.getCalled());
                                MCAEntityNewObj.setCaller(MCAEntityObj.getCaller());
                                MCAEntityNewObj.setCallerName(MCAEntityObj.getCallerName());
                                MCAInfoObj.addMCAEntity(MCAEntityNewObj);
                            }
                        }
                    }
                }
            }
        }
        return MCAInfoObj;
    }

}
