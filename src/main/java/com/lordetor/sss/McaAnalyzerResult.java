package com.lordetor.sss;

/**
 * What SmsMcaAnalyzer.analyze gives for one SMS: the records (null when sender or text did not
 * match) and a session id of digits, new for each analysed SMS, that stands in for the server's
 * Session_MCA_id.
 */
public class McaAnalyzerResult {

    MCAInfo mcaInfo;
    String session_MCA_id;

    public McaAnalyzerResult(MCAInfo mcaInfo, String session_MCA_id) {
        this.mcaInfo = mcaInfo;
        this.session_MCA_id = session_MCA_id;
    }

    public MCAInfo getMcaInfo() {
        return mcaInfo;
    }

    public String getSession_MCA_id() {
        return session_MCA_id;
    }
}
