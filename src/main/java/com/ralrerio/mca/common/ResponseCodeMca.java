/*
 * Integer response codes in which 200 equals the HTTP OK status. The two negative codes lie
 * outside every HTTP status range, so they cannot clash with a server status.
 */
package com.ralrerio.mca.common;

public class ResponseCodeMca {

    public final static int RESPONSE_ERROR = -2;
    public final static int RESPONSE_CODE_INTERNAL_ERROR = -1;
    public final static int RESPONSE_CODE_OK = 200;
    public final static int RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT = 202;
    public final static int RESPONSE_CODE_NOT_ACTIVE_MCA_YET = 203;
    public final static int RESPONSE_CODE_REQUEST_INVALID = 204;
    public final static int RESPONSE_CODE_SESSION_ID_INVALID = 210;

}
