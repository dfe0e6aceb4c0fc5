/*
 * Description of the device: OS name and version, name, model, screen height, width and density,
 * IMEI, operator name, phone number and a free-form extra string. Only the phone number has a
 * getter, so the other values leave the object only through reflection, such as JSON
 * serialisation.
 */
package com.lordetor.sdk.model;

public class DeviceInfo {
    private String osName;
    private String deviceName;
    private String other;
    private String deviceModel;
    private int screenHeight;
    private int screenWidth;
    /**
     * Density and screen size are ints, so a fractional density has to be rounded by the caller
     * before it is set.
     */
    private int screenDensity;
    private String IMEINumber;
    private String operationName;
    private String phoneNumber;
    /**
     * An int, so it holds a numeric level rather than a dotted version string.
     */
    private int osVersion;

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setIMEINumber(String IMEINumber) {
        this.IMEINumber = IMEINumber;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }
}
