/* Stand-in for the appchina channel SDK's sign-in error. */
package com.appchina.usersdk;

public class ErrorMsg {

    public String message;

    public ErrorMsg(String message) {
        this.message = message;
    }
}
