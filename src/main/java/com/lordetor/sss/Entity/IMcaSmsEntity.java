/*
 * Declares two string key constants, MSISDN and TIME, for implementing classes.
 */
package com.lordetor.sss.Entity;

public interface IMcaSmsEntity {

    public static final String MSISDN = "MSISDN";
    public static final String TIME = "TIME";
}
