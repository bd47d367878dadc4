/*
 * Callback pair for a login outcome with a result id and message.
 */
package com.elravik.framework;

public interface ILoginCallback {
    void onSuccessed(int resultID, String message);

    void onFailed(int resultID, String message);
}
