/*
 * Callbacks a game implements to learn of login results, account switches and logout.
 */
package cn.sy233.sdk.sdkcallback;

public interface ILoginCallback {
    void loginSuccess(UserInfo userInfo);

    void loginError(int code, String msg);

    void switchAccount(UserInfo userInfo);

    void onLogout();
}
