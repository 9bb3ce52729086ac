// Stand-in for the YY push SDK (not served).
package com.yy.pushsvc;

public interface IRegistChannel {
    void onRegToken(String type, String token);
}
