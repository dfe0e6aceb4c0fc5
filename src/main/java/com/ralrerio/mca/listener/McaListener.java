/*
 * Single-method callback delivering an untyped Object result, which implementers must cast
 * themselves.
 */
package com.ralrerio.mca.listener;

public interface McaListener {
    void onResult(Object value);
}
