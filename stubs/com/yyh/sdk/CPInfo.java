/* Stand-in for the appchina channel SDK's app settings handed to init. */
package com.yyh.sdk;

public class CPInfo {

    public boolean needAccount;
    public int loginId;
    public String loginKey;
    public String appid;
    public String privateKey;
    public String publicKey;
    /** 1 portrait, 0 landscape. */
    public int orientation;
}
