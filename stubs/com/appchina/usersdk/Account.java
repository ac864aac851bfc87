/* Stand-in for the appchina channel SDK's signed-in account: user name and login ticket. */
package com.appchina.usersdk;

public class Account {

    public String userName;
    public String ticket;

    public Account(String userName, String ticket) {
        this.userName = userName;
        this.ticket = ticket;
    }
}
