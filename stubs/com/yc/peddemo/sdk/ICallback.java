/*
 * Stand-in for the band SDK: the band's answers to commands and connection changes, as status
 * codes.
 */
package com.yc.peddemo.sdk;

public interface ICallback {
    void OnResult(boolean result, int status);

    void OnDataResult(boolean result, int status, byte[] data);
}
