// Stand-in for the JiGuang verification SDK (cn.jiguang.verifysdk.api, carrier one-key sign-in), which is not served: the result callback of JVerificationInterface.init.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T msg);
}
