/*
 * Single-method callback that hands an MCAConfigInfo result to the implementer.
 */
package com.ralrerio.mca.listener;

import com.ralrerio.mca.task.getMcaConfig.MCAConfigInfo;

public interface McaConfigListener {
    void onResult(MCAConfigInfo info);
}
