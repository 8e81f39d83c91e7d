// Stand-in for the JiGuang verification SDK (cn.jiguang.verifysdk.api, carrier one-key sign-in), which is not served: the result listener of JVerificationInterface.loginAuth.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
