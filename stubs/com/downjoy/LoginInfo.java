// Stand-in for the Downjoy SDK (not served by any registry): only what the plugins call.
package com.downjoy;

public class LoginInfo {
    private final String umid;
    private final String token;
    private final String msg;

    LoginInfo(String umid, String token, String msg) {
        this.umid = umid;
        this.token = token;
        this.msg = msg;
    }

    public String getUmid() {
        return umid;
    }

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }
}
