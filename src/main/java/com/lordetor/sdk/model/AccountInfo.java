/*
 * Mutable holder of a user's profile: name, birthday, gender, job, avatar url, venderId, phone
 * number and a nested UserFacebookInfo. It travels inside ResponseGetAccountInfo,
 * ResponseUpdateAccountInfo and RequestUpdateAccountInfo. The fields carry no annotations, so
 * under Gson's default mapping their names are the JSON keys, and renaming one changes the wire
 * format.
 */
package com.lordetor.sdk.model;

public class AccountInfo {
    private String fullName;
    /**
     * Kept as plain text; no date format is parsed or checked here.
     */
    private String birthday;
    private String gender;
    private String job;
    private String avatarUrl;
    private String venderId;
    private String phoneNumber;
    /**
     * Null until set; the getters return whatever was stored, including null.
     */
    private UserFacebookInfo userFacebookInfo;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getVenderId() {
        return venderId;
    }

    public void setVenderId(String venderId) {
        this.venderId = venderId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public UserFacebookInfo getUserFacebookInfo() {
        return userFacebookInfo;
    }

    public void setUserFacebookInfo(UserFacebookInfo userFacebookInfo) {
        this.userFacebookInfo = userFacebookInfo;
    }
}
