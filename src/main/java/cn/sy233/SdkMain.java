/*
 * The facade the game calls: init stores the game's appKey and channelId, sets up the cache and
 * the account and pay controllers, then shows any bulletin and starts update checks. login, pay
 * and showHomeDialog open web dialogs, while onLoginSuccess, onSwitchAccount, onLoginError and
 * onPayResult pass results to the game's callbacks and start heartbeats. The onActivity methods
 * tie the floating button, duration reporting and heartbeats to the host Activity's lifecycle.
 * Many methods overwrite the activity field with the Activity they receive, and CacheManager must
 * exist before any peekInstance call, which init and onActivityCreate bring about.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.sdkcallback.IPayResultCallback;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.controller.SpeedManager;
import cn.sy233.sdk.usercenter.model.BulletinModel;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.GameItem;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.MenuParser;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide SDK entry point. Most public calls require init first; notInitialized enforces
 * this.
 */
public class SdkMain {
    private static SdkMain instance;
    private Context appContext;
    private Activity activity;
    private FloatingButton floatingButton;
    private ILoginCallback loginCallback;
    private IPayResultCallback payCallback;
    private LoginDialog accountDialog;
    private Dialog dialog;
    private boolean menuEnabled = true;
    private boolean initialized = false;
    /**
     * Set by onLoginSuccess and cleared by logout; onActivityResume restarts heartbeats only while
     * it is true.
     */
    private boolean loggedIn = false;
    private LoginDialog loginDialog;
    private UserCenterDialog userCenterDialog;

    /**
     * The key under which the constructor registers this instance with CallbackDispatcher.
     */
    private final static String sessionKey = "SdkMainBegsession";
    /**
     * Chooses web dialogs over the native login and charge dialogs in pay; nothing in this class
     * changes it from true.
     */
    private boolean useWebPay = true;

    private SdkMain() {
        CallbackDispatcher.getInstance().register(sessionKey, this);
    }

    public static SdkMain getInstance() {
        synchronized (SdkMain.class) {
            synchronized (SdkMain.class) {
                if (instance == null) {
                    instance = new SdkMain();
                }
                return instance;
            }
        }
    }

    /**
     * 初始化SDK。
     * @param activity 当前Activity
     * @param appKey 应用密钥
     * @param channelId 渠道ID
     */
    public void init(Activity activity, String appKey, String channelId) {
        // getInstance creates the cache and loads stored entries; every peekInstance call below
        // depends on this running first.
        CacheManager.getInstance(activity);
        GameInfo model = new GameInfo();
        model.appKey = appKey;
        model.channelId = channelId;
        // HeartbeatManager reads this GameInfo back under the key gameInfo to fill appKey in each
        // event.
        CacheManager.peekInstance().put("gameInfo", model);
        initAccounts(activity);
        appContext = activity.getApplicationContext();
        this.activity = activity;
        // initialized is set before the bulletin and update steps, so notInitialized passes from
        // here on even if one of those steps throws.
        initialized = true;

        showBulletin(this.activity);
        EventReporter.reportCurrentActivityOpen(this.activity);
        UpdateChecker.getInstance(activity).checkSdkUpdate();
        UpdateChecker.getInstance(activity).checkGameUpdate(this.activity);
    }

    private void initAccounts(Context context) {
        appContext = context.getApplicationContext();
        // HeaderUUID holds the device id, which HeartbeatManager sends as uuid.
        CacheManager.peekInstance().put("HeaderUUID", DeviceIdUtils.getDeviceId(context.getApplicationContext()));
        AccountController.getInstance(context.getApplicationContext());
        PayController.getInstance(context.getApplicationContext());
    }

    public Activity getActivity() {
        return activity;
    }

    private void fetchMenu() {
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder();
        builder.setUrl("https://api.gamesdk.example/sdk/user/sdkmenu")
                .useSignedPost()
                .build()
                .enqueueAs(new HttpCallback<MenuParser>() {
                    public void onSuccess(int code, HttpResponse<MenuParser> response) {
                        List<MenuItem> menus = response.data.menu;
                        // Menus are cached under menuKey only when the list is non-empty; hasNew
                        // turns true if any item is flagged new, and checkNews then forces the red
                        // dot.
                        if (menus != null && menus.size() > 0) {
                            CacheManager.peekInstance().put("menuKey", menus);
                            boolean hasNew = false;
                            for(MenuItem item : menus){
                                if(item.isnew){
                                    hasNew = true;
                                    break;
                                }
                            }
                            checkNews(hasNew);
                        }
                    }

                    public void onFailure(int code, String message) {
                    }
                }, MenuParser.class);
    }

    /**
     * 展示系统公告弹窗
     */
    private void showBulletin(Activity activity) {
        AccountController.getInstance(appContext).fetchPopupMessage(new HttpCallback<BulletinModel>() {
            @Override
            public void onSuccess(int code, HttpResponse<BulletinModel> response) {
                BulletinModel model = response.data;
                // getOrDefault supplies an empty BulletinModel when nothing is stored under data1.
                BulletinModel lastShown = CacheManager.peekInstance().getOrDefault("data1", new BulletinModel());
                // If the bulletin has the same newsId as the stored one, it is shown only while
                // the stored showCount is below 2, and that count is copied over; a different
                // newsId is always shown. For example, a stored count of 1 shows it again and 2
                // does not.
                if (lastShown.newsId.equals(model.newsId)) {
                    if (lastShown.showCount < 2) {
                        model.showCount = lastShown.showCount;
                        BulletinDialog dialog = BulletinDialog.newInstance(model);
                        dialog.show(activity.getFragmentManager(), "BulletinDialog");
                    }
                } else {
                    BulletinDialog dialog = BulletinDialog.newInstance(model);
                    dialog.show(activity.getFragmentManager(), "BulletinDialog");
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        }, BulletinModel.class);
    }

    /**
     * 检查游戏资讯更新
     *
     * @param forceDot 是否强制显示红点
     */
    private void checkNews(final boolean forceDot) {

        // Cancels any request still in flight under the same tag before sending a new one, so only
        // the latest response sets the dot state.
        HttpManager.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl");

        new ApiRequest.RequestBuilder().useSignedPost()
                .setUrl("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl")
                .setTag("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl")
                .build()
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(int code, HttpResponse<String> response) {
                        try {
                            JSONObject result = new JSONObject(response.text);
                            String newsUrl = result.optString("url");
                            // bUnRead defaults to false when the response lacks it.
                            boolean bUnRead = result.optBoolean("bUnRead", false);
                            // A menu entry for the news page built from the returned url; its
                            // isnew flag follows the server's unread flag.
                            MenuItem item = new MenuItem(
                                    "资讯",
                                    newsUrl,
                                    true,
                                    "sy233_information",
                                    "",
                                    1,
                                    0,
                                    false
                            );
                            item.isnew = bUnRead;
                            CacheManager.peekInstance().put("inform_menuKey", item);
                            // The dot shows if the server reports unread news or the caller forced
                            // it; for example, bUnRead false with forceDot true gives true.
                            boolean showDot = bUnRead || forceDot;
                            CacheManager.peekInstance().put("showDot", showDot);
                            // The floating-button event gets forceDot alone, while the menu
                            // notification gets the combined showDot value.
                            CallbackDispatcher.getInstance().dispatch("showDot", "SDK_FLOATING", true, forceDot);
                            CallbackDispatcher.getInstance().dispatch("onNotifyMenu", true, showDot);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    /**
     * 直接展示登录窗口。
     * @param activity 当前Activity
     * @param iLoginCallback 登录回调
     */
    public void login(Activity activity, ILoginCallback iLoginCallback) {
        // A null callback keeps the one registered earlier, so later calls can leave it out.
        if (iLoginCallback != null) {
            loginCallback = iLoginCallback;
        }
        // notInitialized returns true when init has NOT run; callers bail out on true.
        if (notInitialized(activity)) {
            return;
        }

        // When ClickThrottle.tryAcquire refuses, the call is dropped without any message.
        if (!ClickThrottle.tryAcquire()) {
            return;
        }

        FullScreenWebDialog.newInstance("login")
                .show(activity.getFragmentManager(), "FullScreenWebDialog");
    }

    /**
     * Refreshes the stored device id, reports the device, then starts login through
     * AccountController.
     */
    private void prepareAccount(Activity activity) {
        CacheManager.peekInstance().put("HeaderUUID", DeviceIdUtils.getDeviceId(activity.getApplicationContext()));
        ReportManager.getInstance(activity).reportDevice();
        AccountController.getInstance(activity).startLogin(activity, true, false);
    }

    /**
     * 用于角色数据的收集，参数都应该是以字符串形式传入
     */
    public void submitRoleData(Activity activity, String gameRole, String gameRoleId, String roleLevel, String gamePower, String serverId, String serverName) {
        if (notInitialized(activity)) {
            return;
        }

        UserInfo userInfo = AccountController.getInstance(activity).getUserInfo();
        // A missing UserInfo and a missing current sub-account both lead to the toast branch.
        UserInfo.SubAccount subAccount = userInfo != null ? userInfo.getCurrentSubAccount() : null;
        if(subAccount != null){
            subAccount.setRoleData(gameRoleId, gameRole, roleLevel, gamePower, serverId, serverName);
            // Role data is saved locally before loginGame sends it; the result of that request is
            // ignored.
            AccountController.getInstance(activity).saveUserInfo(userInfo);

            AccountController.getInstance(activity).loginGame(new HttpCallback<String>() {
                @Override
                public void onSuccess(int code, HttpResponse<String> response) {

                }

                @Override
                public void onFailure(int code, String message) {

                }
            });

        }else{
            Toast.makeText(activity, "角色还没登录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示SDK首页对话框
     */
    public void showHomeDialog(Activity activity) {

        if (!ClickThrottle.tryAcquire()) {
            return;
        }

        // Also reached from the floating button's click listener.
        FullScreenWebDialog.newInstance("home")
                .show(activity.getFragmentManager(), "FullScreenWebDialog");
    }

    /**
     * 显示用户中心对话框
     * @param activity 当前Activity
     * @param userInfo 用户信息
     */
    void showUserCenter(Activity activity, UserInfo userInfo) {
        // Dismissing the previous dialog first keeps only one user centre open; UserCenterCallback
        // reaches this method after a successful login.
        if (userCenterDialog != null) {
            userCenterDialog.dismiss();
        }
        userCenterDialog = new UserCenterDialog();
        userCenterDialog.show(activity.getFragmentManager(), "UserCenterDialog");
    }

    /**
     * 获取当前用户的uid
     * @param activity 当前Activity
     * @return 用户uid
     */
    public String getUid(Activity activity) {
        UserInfo userInfo = AccountController.getInstance(activity).getUserInfo();
        if (userInfo != null) {
            return userInfo.uid;
        }
        // Returns an empty string, not null, when no user is loaded.
        return "";
    }

    /**
     * 刷新会话，清除登录缓存并登出
     */
    public void refreshSession() {
        // Login cache is cleared before logout runs its teardown.
        AccountController.getInstance(appContext).clearLoginCache();
        logout();
    }

    /**
     * 根据计费点信息发起充值。
     * 
     * @param activity   当前游戏Activity
     * @param gameOrderId 游戏后台订单号
     * @param price      价格
     * @param itemCode   计费点代码
     * @param itemName   计费点名称
     * @param payCallback 支付结果回调接口
     */
    public void pay(Activity activity, String gameOrderId, int price, String itemCode, String itemName, IPayResultCallback payCallback) {

        if (notInitialized(activity)) {
            return;
        }

        if (!ClickThrottle.tryAcquire()) {
            return;
        }

        GameItem gameItem = new GameItem();
        gameItem.itemCode = itemCode;
        gameItem.itemName = itemName;
        gameItem.gameOrderId = gameOrderId;
        gameItem.price = price;

        // The callback is kept for onPayResult and the item is cached under payitem before the
        // login check, so both are in place whichever dialog opens.
        this.payCallback = payCallback;
        CacheManager.peekInstance().put("payitem", gameItem);

        UserInfo userInfo = AccountController.getInstance(activity).getUserInfo();
        // Without a logged-in sub-account, a login dialog opens instead of payment, and the method
        // returns after the toast.
        if (userInfo == null || userInfo.getCurrentSubAccount() == null) {
            if (useWebPay) {
                FullScreenWebDialog.newInstance("login")
                        .show(activity.getFragmentManager(), "FullScreenWebDialog");
            } else {
                // Passing null keeps the existing loginCallback.
                login(activity, null);
            }
            Toast.makeText(activity, "请登录游戏", Toast.LENGTH_LONG).show();
            return;
        } else {
            if (useWebPay) {
                FullScreenWebDialog.newInstance("pay")
                        .show(activity.getFragmentManager(), "FullScreenWebDialog");
            } else {
                GameChargeDialog dialog = new GameChargeDialog();
                dialog.show(activity.getFragmentManager(), "GameChargeDialog");
            }
        }
    }

    public void showLogin(Activity activity, AccountController.LoginCallback loginCallback) {
        this.activity = activity;
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        loginDialog = new LoginDialog(loginCallback, true);
        loginDialog.show(activity.getFragmentManager(), "LoginDialog");
    }

    /**
     * Runs in this order: floating button, welfare check, game callback, then loggedIn and
     * heartbeat start, which sends the session-start and online events.
     */
    public void onLoginSuccess(UserInfo.SubAccount subAccount, UserInfo userInfo) {
        if (activity != null) {
            showFloatingButton(activity);
        }

        AccountController.getInstance(activity).checkUnreadWelfare();
        if (loginCallback != null) {
            // Copies sub-account and user fields into the public UserInfo type handed to the game.
            cn.sy233.sdk.sdkcallback.UserInfo info = new cn.sy233.sdk.sdkcallback.UserInfo(subAccount.id,
                    userInfo.usericon,
                    subAccount.nickname,
                    subAccount.token,
                    userInfo.pi,
                    userInfo.isAuth,
                    userInfo.birthday,
                    userInfo.resumeGame,
                    userInfo.other,
                    userInfo.age
            );
            loginCallback.loginSuccess(info);
        }
        loggedIn = true;
        HeartbeatManager.getInstance(activity).start(true);
    }

    public void onLoginError(int code, String message) {
        if (loginCallback != null) {
            loginCallback.loginError(code, message);
        }
    }

    /**
     * 退出登录，调用登出回调
     */
    public void logout() {
        // Teardown order: hide the button, tell the game, exit the sub-account through
        // AccountController, then stop heartbeats and send a session-end event.
        hideFloatingButton(activity);
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
        logoutSubAccount();
        loggedIn = false;
        HeartbeatManager.getInstance(activity).stop(true);
        AccountController.getInstance(activity).checkUnreadWelfare();
    }

    public void onSwitchAccount(UserInfo.SubAccount subAccount, UserInfo userInfo) {
        if (activity != null) {
            showFloatingButton(activity);
        }
        if (loginCallback != null) {
            loginCallback.switchAccount(
                    new cn.sy233.sdk.sdkcallback.UserInfo(subAccount.id,
                            userInfo.usericon,
                            subAccount.nickname,
                            subAccount.token,
                            userInfo.pi,
                            userInfo.isAuth,
                            userInfo.birthday,
                            userInfo.resumeGame,
                            userInfo.other,
                            userInfo.age
                    )
            );
        }
        // Restarts heartbeats for the new account; start reloads UserInfo and keeps a scheduler
        // that is already running.
        HeartbeatManager.getInstance(activity).start(true);
    }

    public void onPayResult(int resultCode, String message) {
        if (payCallback != null) {
            payCallback.payResult(resultCode, message);
        }
    }

    /**
     * Records activity as the current one even when it returns true.
     */
    private boolean notInitialized(Activity activity) {
        this.activity = activity;
        if (!initialized) {
            Toast.makeText(activity, "请先调用sdk init方法", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void createFloatingButton(Activity activity) {
        // Built once and reused; its click listener opens the home dialog with the Activity it was
        // first built with.
        if (floatingButton == null) {
            floatingButton = new FloatingButton(activity,
                    "SDK_FLOATING",
                    ResourceHelper.getMipmapId(activity, "floating_button"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showHomeDialog(activity);
                        }
                    }
            );
        }
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }

    /**
     * 登出小号（子账号）
     */
    public void logoutSubAccount() {
        AccountController accountController = AccountController.getInstance(appContext);
        UserInfo userInfo = accountController.getUserInfo();
        if (userInfo != null && userInfo.getCurrentSubAccount() != null) {
            accountController.exitSubAccount(userInfo.getCurrentSubAccount());
        }
    }

    /**
     * 显示浮动按钮
     * @param activity 当前 Activity
     */
    public void showFloatingButton(Activity activity) {
        this.activity = activity;
        // The button is shown only once UserInfo exists, so it stays hidden before any login.
        if (AccountController.getInstance(activity).getUserInfo() != null) {
            if (floatingButton == null) {
                createFloatingButton(activity);
            }
            floatingButton.show();
        }
    }

    /**
     * 隐藏浮动按钮
     * @param activity 当前 Activity
     */
    public void hideFloatingButton(Activity activity) {
        if (floatingButton != null) {
            floatingButton.hide();
        }
    }

    /**
     * Activity 创建时初始化缓存和账户
     * @param activity 当前 Activity
     */
    public void onActivityCreate(Activity activity) {
        // Before init, this still sets up the cache and the account controllers so later lifecycle
        // calls find CacheManager ready; initialized stays false.
        if (!initialized) {
            CacheManager.getInstance(activity);
            initAccounts(activity);
        }
        this.activity = activity;
    }

    /**
     * Activity 恢复时显示浮动按钮并启动心跳
     * @param activity 当前 Activity
     */
    public void onActivityResume(Activity activity) {
        this.activity = activity;
        showFloatingButton(activity);
        EventReporter.markActivityPaused(activity);

        // Heartbeats resume only for a logged-in session; start(false) still sends the start and
        // online events again.
        if (loggedIn) {
            HeartbeatManager.getInstance(activity).start(false);
        }

        AccountController.getInstance(activity).checkUnreadWelfare();
    }

    /**
     * Activity 暂停时隐藏浮动按钮并停止心跳
     * @param activity 当前 Activity
     */
    public void onActivityPause(Activity activity) {
        this.activity = activity;
        hideFloatingButton(activity);
        EventReporter.reportActivityDuration(activity);
        // stop(false) halts the timer without a session-end event, since a pause is not a logout.
        HeartbeatManager.getInstance(activity).stop(false);
    }

    /**
     * Activity 销毁时清理资源
     * @param activity 当前 Activity
     */
    public void onActivityDestroy(Activity activity) {
        this.activity = activity;
        // Destroying the Activity exits the current sub-account and cancels SpeedManager's pending
        // tasks.
        logoutSubAccount();
        SpeedManager.getInstance(activity).cancelPendingTasks();
    }
}
