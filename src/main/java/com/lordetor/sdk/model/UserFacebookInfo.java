/*
 * Holds no data; AccountInfo refers to it as its social-profile field.
 */
package com.lordetor.sdk.model;

public class UserFacebookInfo {
}
