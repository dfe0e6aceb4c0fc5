package com.lordetor.sdk.task.unregisterNotification;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the unregister call. The JSON keys come from the annotations, not the field names.
 */
public class RequestUnregisterNotification {

    @SerializedName("serviceId")
    public String serviceId;

    /**
     * Being a primitive, it is always written and is 0 if never set. UnregisterNotificationCMD
     * sets 2, the type used at registration.
     */
    @SerializedName("notificationType")
    public int notificationType;

    @SerializedName("devId")
    public String devId;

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

    /**
     * @return the notificationType
     */
    public int getNotificationType() {
        return notificationType;
    }

    /**
     * @param notificationType the notificationType to set
     */
    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }


    /**
     * @return the serviceId
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * @param serviceId the serviceId to set
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }        

}
