package com.lordetor.sdk.task.registerNotification;

import com.lordetor.sdk.model.NotificationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the register call. Gson writes the keys named in the annotations, not the field names.
 */
public class RequestRegisterNotification {
    
    /**
     * The key goes out spelled "notifycationInfo"; renaming the field does not change it.
     */
    @SerializedName("notifycationInfo")
    public NotificationInfo notificationInfo;    

    @SerializedName("devId")
    public String devId;

    /**
     * @return the notificationInfo
     */
    public NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }

    /**
     * @param notificationInfo the notificationInfo to set
     */
    public void setNotificationInfo(NotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
    }

    /**
     * @return the devId
     */
    public String getDevId() {
        return devId;
    }

    /**
     * @param devId the devId to set
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }        

}
