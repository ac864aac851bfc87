/* Stand-in for the appchina channel SDK's payment callback. */
package com.yyh.sdk;

public interface PayResultCallback {
    void onPaySuccess(int resultCode, String resultInfo);

    void onPayFaild(int resultCode, String resultInfo);
}
