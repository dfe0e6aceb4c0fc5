/*
 * Holds per-feature state: whether email, sleep time, forward and notify-me are registered, and
 * whether email, forward and notify-me are active. It also holds start and finish times as text,
 * an email address and a forward number. Sleep time has a registered flag but no active flag. All
 * booleans start false and all strings start null. Each setter works on its own, so the class does
 * not check that an active feature is also registered.
 */
package com.ralrerio.mca.model;

/**
 * set value for features
 */
public class StateFunctionServiceItem {
  private boolean isRegisteredEmail;
  private boolean isRegisteredSleepTime;
  private boolean isRegisteredForward;
  private boolean isRegisteredNotifyMe;
  private boolean isActiveEmail;
  private boolean isActiveForward;
  private boolean isActiveNotifyMe;
  /**
   * Start and finish times are kept as text and never parsed, so their format is whatever the
   * caller stores.
   */
  private String textStartTime;
  private String textFinishTime;
  private String email;
  /**
   * Stored exactly as given; nothing here validates or normalises the number.
   */
  private String forwardNumber;

  public boolean isRegisteredEmail() {
    return isRegisteredEmail;
  }

  public void setRegisteredEmail(boolean registeredEmail) {
    isRegisteredEmail = registeredEmail;
  }

  public boolean isRegisteredSleepTime() {
    return isRegisteredSleepTime;
  }

  public void setRegisteredSleepTime(boolean registeredSleepTime) {
    isRegisteredSleepTime = registeredSleepTime;
  }

  public boolean isRegisteredForward() {
    return isRegisteredForward;
  }

  public void setRegisteredForward(boolean registeredForward) {
    isRegisteredForward = registeredForward;
  }

  public boolean isRegisteredNotifyMe() {
    return isRegisteredNotifyMe;
  }

  public void setRegisteredNotifyMe(boolean registeredNotifyMe) {
    isRegisteredNotifyMe = registeredNotifyMe;
  }

  public boolean isActiveEmail() {
    return isActiveEmail;
  }

  public void setActiveEmail(boolean activeEmail) {
    isActiveEmail = activeEmail;
  }

  public boolean isActiveForward() {
    return isActiveForward;
  }

  public void setActiveForward(boolean activeForward) {
    isActiveForward = activeForward;
  }

  public boolean isActiveNotifyMe() {
    return isActiveNotifyMe;
  }

  public void setActiveNotifyMe(boolean activeNotifyMe) {
    isActiveNotifyMe = activeNotifyMe;
  }

  public String getTextStartTime() {
    return textStartTime;
  }

  public void setTextStartTime(String textStartTime) {
    this.textStartTime = textStartTime;
  }

  public String getTextFinishTime() {
    return textFinishTime;
  }

  public void setTextFinishTime(String textFinishTime) {
    this.textFinishTime = textFinishTime;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getForwardNumber() {
    return forwardNumber;
  }

  public void setForwardNumber(String forwardNumber) {
    this.forwardNumber = forwardNumber;
  }
}
