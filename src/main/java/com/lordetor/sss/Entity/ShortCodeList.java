/*
 * Keeps ShortCodeEntity objects in a list and answers lookups and SMS parsing with the first
 * entity whose code or brand matches, newest first.
 */
package com.lordetor.sss.Entity;

import com.lordetor.sss.MCAInfo;
import com.lordetor.sss.ParseMcaSms;

import java.util.LinkedList;

public class ShortCodeList {

    LinkedList<ShortCodeEntity> shortCodes = new LinkedList<ShortCodeEntity>();

    public ShortCodeList() {
    }

    public void addShortCode(String shortcode, String brandName, String operator, ParseMcaSms parseMcaSms) {
        // Skipped only when all three strings are empty; a null argument throws.
        if (!shortcode.isEmpty() || !brandName.isEmpty() || !operator.isEmpty()) {
            ShortCodeEntity shortCodeEntity = new ShortCodeEntity();
            shortCodeEntity.setShortCode(shortcode);
            shortCodeEntity.setBrandName(brandName);
            shortCodeEntity.setOperator(operator);
            shortCodeEntity.setParserObj(parseMcaSms);

            // push inserts at the front, so each lookup below checks the most recently added
            // entity first.
            shortCodes.push(shortCodeEntity);
        }
    }

    public boolean isMatch(String shortCode) {
        for (ShortCodeEntity shortCodeEntity : shortCodes) {
            if (shortCodeEntity.isMatch(shortCode)) {
                return true;
            }
        }
        return false;
    }

    public ShortCodeEntity getShortCodeEntity(String shortCode) {
        for (ShortCodeEntity shortCodeEntity : shortCodes) {
            if (shortCodeEntity.isMatch(shortCode)) {
                return shortCodeEntity;
            }
        }
        return null;
    }

    public MCAInfo parseSmsMca(String shortCode, String smsContent) {
        MCAInfo MCAInfoObj = null;

        for (ShortCodeEntity shortCodeEntity : shortCodes) {
            MCAInfoObj = shortCodeEntity.parseSmsMca(shortCode, smsContent);
            // Stops at the first non-empty result; if there is none, the last entity's result is
            // returned, which may be null or empty, and an empty list returns null.
            if (MCAInfoObj != null && MCAInfoObj.getmMCAEntity().size() > 0) {
                break;
            }
        }

        return MCAInfoObj;
    }
}
