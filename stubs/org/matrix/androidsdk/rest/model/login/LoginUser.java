/* Stand-in for the chat SDK (not served by any registry): the members this app calls. */
package org.matrix.androidsdk.rest.model.login;

/** The body of a chat login: one of user id and password, mobile and code, or a token. */
public class LoginUser {
    public String userId;
    public String password;
    public String mobile;
    public String verification;
    public String token;
    public String loginType;
    public String platform;
    public String appType;
    public String account_type;
    public String deviceId;
    public String displayName;
    public String organization;
    public String mid;

    public LoginUser(String userId, String password, String token, String loginType, String platform,
                     String appType, String accountType) {
        this(userId, password, null, null, token, loginType, platform, appType, accountType);
    }

    public LoginUser(String userId, String password, String mobile, String verification, String token,
                     String loginType, String platform, String appType, String accountType) {
        this.userId = userId;
        this.password = password;
        this.mobile = mobile;
        this.verification = verification;
        this.token = token;
        this.loginType = loginType;
        this.platform = platform;
        this.appType = appType;
        this.account_type = accountType;
    }
}
