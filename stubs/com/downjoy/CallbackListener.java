// Stand-in for the Downjoy SDK (not served by any registry): only what the plugins call.
package com.downjoy;

public interface CallbackListener<T> {
    void callback(int code, T data);
}
