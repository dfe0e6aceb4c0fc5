/*
 * Configuration payload: its version number and the configuration details, both read-only.
 */
package com.lordetor.sdk.task.config;

public class ResponseGetConfig {
    private int configVersion;
    private ConfigInfo configInfo;

    public int getConfigVersion() {
        return configVersion;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }
}
