/* Stand-in for the appchina channel SDK's account callback: account switched or logged out inside the SDK. */
package com.yyh.sdk;

import com.appchina.usersdk.Account;

public interface AccountCallback {
    void onSwitchAccount(Account old, Account current);

    void onLogout();
}
