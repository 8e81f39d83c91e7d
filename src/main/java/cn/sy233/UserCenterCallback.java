/*
 * Login callback that, on success, opens the user centre through SdkMain.showUserCenter on the
 * Activity given at construction; failures are ignored.
 */
package cn.sy233;

import android.app.Activity;

import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

class UserCenterCallback implements AccountController.LoginCallback {
    final SdkMain sdkMain;
    final Activity activity;

    UserCenterCallback(SdkMain sdkMain, Activity activity) {
        this.sdkMain = sdkMain;
        this.activity = activity;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        this.sdkMain.showUserCenter(this.activity, userInfo);
    }

    @Override
    public void onFailure(int code, String message) {
    }
}
