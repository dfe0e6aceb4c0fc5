/*
 * Payload holding the activation id from an activation reply.
 */
package com.lordetor.sdk.task.active;

public class ResponseActivate {
    private String activationId;

    public String getActivationId() {
        return activationId;
    }
}
