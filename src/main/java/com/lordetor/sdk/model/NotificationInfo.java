/*
 * Record of a push registration: notification type code, device id, device token and service id.
 * With no getters, its values are read only by reflection, as in JSON serialisation.
 */
package com.lordetor.sdk.model;

public class NotificationInfo {
    private int notificationType;
    private String deviceId;
    private String deviceToken;
    private String serviceId;

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
