// Stand-in for the Tencent IM SDK (in-process, no server): the account to log in; only the identifier matters here.
package com.tencent;

public class TIMUser {
    String accountType;
    String appIdAt3rd;
    String identifier;

    public void setAccountType(String accountType) { this.accountType = accountType; }
    public void setAppIdAt3rd(String appIdAt3rd) { this.appIdAt3rd = appIdAt3rd; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
}
