/*
 * Keeps the logged-in user, the chosen sub account and the login history in CacheManager under
 * three keys, and drives the server calls behind the account screens. Login has two steps. doLogin
 * posts the main account's credentials and stores the returned UserInfo. loginSubAccount then
 * picks a sub account, posts it, and saves again before any callback runs. Most other operations
 * answer by dispatching a success id or an error id to the caller's tag through
 * CallbackDispatcher; Reply supplies the shared error path. The first getInstance call must pass a
 * non-null context.
 */
package cn.sy233.sdk.usercenter.controller;

import android.app.Activity;
import android.content.Context;

import cn.sy233.ApiRequest;
import cn.sy233.ApiUrls;
import cn.sy233.CacheManager;
import cn.sy233.CallbackDispatcher;
import cn.sy233.HttpCallback;
import cn.sy233.HttpResponse;
import cn.sy233.PrepareLoginDialog;
import cn.sy233.SdkMain;
import cn.sy233.sdk.usercenter.model.CustomServerModel;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;
import cn.sy233.sdk.usercenter.model.UnReadMsgModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide account controller: login (main account, then the sub account), registration, binding,
 * passwords, sub accounts and the locally kept user and login history. Results of the id-style calls are
 * returned through CallbackDispatcher to the caller's tag; the login calls also take a LoginCallback.
 */
public class AccountController {

    private static final String USER_INFO_KEY = "UserInfo";
    private static final String LOGIN_HISTORY_KEY = "LoginHistory";
    /**
     * clearLoginCache removes this key together with the user, so a new login does not inherit the
     * old sub account choice.
     */
    private static final String CURRENT_SUB_KEY = "currentSubId";

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static AccountController instance;
    /**
     * Holds only the application context, so the static instance never keeps an Activity alive.
     */
    private Context context;
    private Context proxyApplication;

    /**
     * Re-login retry counter, used by ApiRequest on 401/402.
     */
    public int status;

    /**
     * An internal callback for the two-step login. It is separate from the game-facing
     * ILoginCallback; startLogin bridges the two through SdkMain.
     */
    public interface LoginCallback {
        void onSuccess(UserInfo userInfo);

        void onFailure(int code, String msg);
    }

    private AccountController(Context context) {
        this.context = context;
    }

    /**
     * The first call must pass a context; later calls may pass null.
     */
    public static synchronized AccountController getInstance(Context context) {
        if (instance == null) {
            // Only the first call reads the context, and calling getApplicationContext on a null
            // one throws. Later calls ignore the argument.
            instance = new AccountController(context.getApplicationContext());
        }
        return instance;
    }

    private static ApiRequest.RequestBuilder post(String url) {
        // Every request in this class is a signed POST, and its tag is its own URL.
        return new ApiRequest.RequestBuilder().useSignedPost().setUrl(url).setTag(url);
    }

    /**
     * Sends a failure to the error id as (int code, String message).
     */
    private abstract static class Reply implements HttpCallback {
        final String tag;
        final String errorId;

        Reply(String tag, String errorId) {
            this.tag = tag;
            this.errorId = errorId;
        }

        @Override
        public void onFailure(int code, String message) {
            // The arguments always go out in the order (code, message), so any method registered
            // under an error id must accept an int and then a String.
            CallbackDispatcher.getInstance().dispatch(errorId, tag, true, code, message);
        }
    }

    // ------------------------------------------------------------------ local state

    public UserInfo getUserInfo() {
        // Callers treat null as not logged in; startLogin, for example, shows the login screen in
        // that case.
        return CacheManager.peekInstance().get(USER_INFO_KEY);
    }

    /**
     * Stores the user, and its login model as the latest entry of the login history.
     */
    public void saveUserInfo(UserInfo userInfo) {
        CacheManager.peekInstance().put(USER_INFO_KEY, userInfo);
        // Every save of a user with a login model moves that model to the top of the history. This
        // covers sub account logins, real-name authentication and nickname updates as well as
        // logins.
        if (userInfo.loginModel != null) {
            addLoginHistory(userInfo.loginModel);
        }
    }

    public void clearUserInfo() {
        CacheManager.peekInstance().remove(USER_INFO_KEY);
    }

    /**
     * Forgets the logged-in session: the user and the chosen sub account. The login history stays.
     */
    public void clearLoginCache() {
        CacheManager.peekInstance().remove(USER_INFO_KEY);
        CacheManager.peekInstance().remove(CURRENT_SUB_KEY);
    }

    public List<UserInfo.SubAccount> getSubAccounts() {
        UserInfo userInfo = getUserInfo();
        // Null when no user is kept. It may also be null when the kept user has no sub account
        // list.
        return userInfo == null ? null : userInfo.son;
    }

    /**
     * Latest first; never null.
     */
    public List<LoginModel> getLoginHistory() {
        // addLoginHistory and removeLoginHistory both take this list, change it and put it back
        // under the same key.
        return CacheManager.peekInstance().getOrDefault(LOGIN_HISTORY_KEY, new ArrayList<LoginModel>());
    }

    private void addLoginHistory(LoginModel loginModel) {
        List<LoginModel> history = getLoginHistory();
        // Any equal entry is removed first, so a model appears only once; the match depends on
        // LoginModel.equals. For example, history [A, B] becomes [B, A] when B logs in again.
        history.remove(loginModel);
        history.add(0, loginModel);
        CacheManager.peekInstance().put(LOGIN_HISTORY_KEY, history);
    }

    public void removeLoginHistory(LoginModel loginModel) {
        List<LoginModel> history = getLoginHistory();
        history.remove(loginModel);
        CacheManager.peekInstance().put(LOGIN_HISTORY_KEY, history);
    }

    public boolean isLoginHistoryEmpty() {
        return getLoginHistory().isEmpty();
    }

    public LoginModel getLastLoginModel() {
        List<LoginModel> history = getLoginHistory();
        // The history is kept latest first, so index 0 is the most recent login.
        return history.isEmpty() ? null : history.get(0);
    }

    /**
     * The application context handed to the one-key login SDK, held between loadCurrentApplication and release.
     */
    public void loadCurrentApplication() {
        // Exposes the application context stored at construction.
        proxyApplication = context;
    }

    /**
     * Null before loadCurrentApplication is called and again after release.
     */
    public Context getProxyApplication() {
        return proxyApplication;
    }

    public void release() {
        proxyApplication = null;
    }

    // ------------------------------------------------------------------ login

    /**
     * Shows the login screen when no user is kept; with a kept user, shows PrepareLoginDialog (prepare)
     * or logs in the current sub account. The result goes to SdkMain (onSwitchAccount when switchAccount).
     */
    public void startLogin(Activity activity, boolean prepare, final boolean switchAccount) {
        // switchAccount chooses which of SdkMain's two success handlers runs. Both receive the
        // current sub account and the full user.
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (switchAccount) {
                    SdkMain.getInstance().onSwitchAccount(userInfo.getCurrentSubAccount(), userInfo);
                } else {
                    SdkMain.getInstance().onLoginSuccess(userInfo.getCurrentSubAccount(), userInfo);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkMain.getInstance().onLoginError(code, msg);
            }
        };
        UserInfo userInfo = getUserInfo();
        // With no kept user the full login screen opens. With a kept user, prepare chooses between
        // showing PrepareLoginDialog and silently logging in the sub account again without a new
        // main account login.
        if (userInfo == null) {
            SdkMain.getInstance().showLogin(activity, callback);
        } else if (prepare) {
            new PrepareLoginDialog(callback, userInfo).show(activity.getFragmentManager(), PrepareLoginDialog.DIALOG_TAG);
        } else {
            loginSubAccount(userInfo, callback);
        }
    }

    /**
     * Logs in the main account by loginModel.loginType, saves it, then logs in its sub account.
     * The callback gets the user with the current sub account set; successId/errorId (when not null) get
     * (UserInfo) / (int code, String message).
     */
    public void login(String tag, LoginModel loginModel, String successId, String errorId, LoginCallback callback) {
        // login and guestLogin behave the same: loginModel.loginType, not the method chosen, picks
        // the endpoint.
        doLogin(tag, loginModel, successId, errorId, callback);
    }

    public void guestLogin(String tag, LoginModel loginModel, String successId, String errorId, LoginCallback callback) {
        doLogin(tag, loginModel, successId, errorId, callback);
    }

    /**
     * The result reaches only the successId and errorId that are not null.
     */
    public void loginWithoutCallback(String tag, LoginModel loginModel, String successId, String errorId) {
        doLogin(tag, loginModel, successId, errorId, null);
    }

    /**
     * Logs in again with the kept user's login model, or the latest one in the history.
     */
    public void reLogin(LoginCallback callback) {
        UserInfo userInfo = getUserInfo();
        // Prefers the kept user's own model. After clearLoginCache the user is gone but the
        // history stays, so this falls back to the most recent history entry.
        LoginModel loginModel = userInfo != null && userInfo.loginModel != null ? userInfo.loginModel : getLastLoginModel();
        if (loginModel == null) {
            // The failure is reported at once with code 401 and no request is sent.
            callback.onFailure(401, "需要重新登录");
            return;
        }
        doLogin(null, loginModel, null, null, callback);
    }

    private void doLogin(final String tag, final LoginModel loginModel, final String successId, final String errorId, final LoginCallback callback) {
        // Sends one result to both the dispatcher ids and the callback, in that order, skipping
        // any that is null.
        final LoginCallback done = new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (successId != null) {
                    CallbackDispatcher.getInstance().dispatch(successId, tag, true, userInfo);
                }
                if (callback != null) {
                    callback.onSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (errorId != null) {
                    CallbackDispatcher.getInstance().dispatch(errorId, tag, true, code, msg);
                }
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        };
        ApiRequest.RequestBuilder builder;
        // QQ sends openId, nickname and icon. Guest sends no parameters. One-key login sends
        // jgToken. Every other type, such as user name or phone, goes to LOGIN_URL with loginType,
        // uName and getPwd().
        switch (loginModel.loginType) {
            case LoginModel.QQ_type:
                builder = post(ApiUrls.QQ_LOGIN_URL)
                        .putParam("openId", loginModel.openId)
                        .putParam("nickname", loginModel.nickname)
                        .putParam("usericon", loginModel.usericon);
                break;
            case LoginModel.GUEST_TYPE:
                builder = post(ApiUrls.GUEST_LOGIN_URL);
                break;
            case LoginModel.ONE_KEY_LOGIN:
                builder = post(ApiUrls.ONE_CLICK_LOGIN_URL).putParam("jgToken", loginModel.jgToken);
                break;
            default:
                builder = post(ApiUrls.LOGIN_URL)
                        .putParam("loginType", loginModel.loginType)
                        .putParam("uName", loginModel.uName)
                        .putParam("pwd", loginModel.getPwd());
                break;
        }
        builder.build().enqueueAs(new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(int code, HttpResponse<UserInfo> response) {
                UserInfo userInfo = response.data;
                // The model is attached before saving, so this login goes to the top of the
                // history even if the sub account step then fails.
                userInfo.loginModel = loginModel;
                userInfo.lastLoginTime = System.currentTimeMillis();
                saveUserInfo(userInfo);
                // Success is reported only after the sub account login. If that step fails, done
                // reports the failure even though the main account is already saved.
                loginSubAccount(userInfo, done);
            }

            @Override
            public void onFailure(int code, String message) {
                done.onFailure(code, message);
            }
        }, UserInfo.class);
    }

    /**
     * Logs in the current sub account (CacheManager "currentSubId"), else the default or first usable one;
     * with none, an empty sonid lets the server give the account's sub account. The answer is saved as the
     * current sub account.
     */
    private void loginSubAccount(final UserInfo userInfo, final LoginCallback callback) {
        // Falls back to the son list. For example, with [A unavailable, B available, C available
        // and default], B is taken first and then replaced by C. With no default, the first
        // available account stays. With several defaults, the last available one wins.
        UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
        if (subAccount == null && userInfo.son != null) {
            for (UserInfo.SubAccount account : userInfo.son) {
                if (account.isAvailable() && (subAccount == null || account.isDefault)) {
                    subAccount = account;
                }
            }
        }
        post(ApiUrls.LOGIN_SON_URL)
                .putParam("sonid", subAccount == null ? "" : subAccount.id)
                .build().enqueueAs(new HttpCallback<UserInfo.SubAccount>() {
                    @Override
                    public void onSuccess(int code, HttpResponse<UserInfo.SubAccount> response) {
                        // The user is saved after the server's sub account is stored, so the cache
                        // already holds the choice when the callback runs.
                        userInfo.saveSubAccount(response.data);
                        saveUserInfo(userInfo);
                        callback.onSuccess(userInfo);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }
                }, UserInfo.SubAccount.class);
    }

    /**
     * Sends the current sub account's role data.
     */
    public void loginGame(HttpCallback<String> callback) {
        // Precondition: a kept user with a current sub account. Neither is checked here.
        UserInfo.SubAccount subAccount = getUserInfo().getCurrentSubAccount();
        post(ApiUrls.LOGIN_GAME_URL)
                .putParam("sonid", subAccount.id)
                .putParam("roleId", subAccount.roleId)
                .putParam("roleName", subAccount.roleName)
                .putParam("roleLevel", subAccount.roleLevel)
                .putParam("rolePower", subAccount.rolePower)
                .putParam("zoneId", subAccount.zoneId)
                .putParam("zoneName", subAccount.zoneName)
                .build().enqueue(callback);
    }

    public void exitSubAccount(UserInfo.SubAccount subAccount) {
        // No callback is given, so nothing here reacts to the server's answer.
        post(ApiUrls.EXIT_URL).putParam("sonid", subAccount.id).build().enqueue(null);
    }

    /**
     * Asks whether the user has unread welfare and shows or hides the floating button's dot.
     */
    public void checkUnreadWelfare() {
        UserInfo userInfo = getUserInfo();
        // Works without a login too; the request then carries an empty sonid.
        UserInfo.SubAccount subAccount = userInfo == null ? null : userInfo.getCurrentSubAccount();
        post(ApiUrls.WELFARE_PROMPT_URL)
                .putParam("sonid", subAccount == null ? "" : subAccount.id)
                .build().enqueueAs(new HttpCallback<UnReadMsgModel>() {
                    @Override
                    public void onSuccess(int code, HttpResponse<UnReadMsgModel> response) {
                        // The dot's state goes to the "SDK_FLOATING" tag as a boolean. Failures do
                        // nothing, so the dot keeps its current state.
                        CallbackDispatcher.getInstance().dispatch("showDot", "SDK_FLOATING", true, response.data.hasUnRead());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                }, UnReadMsgModel.class);
    }

    public <T> void fetchPopupMessage(HttpCallback<T> callback, Class<T> clazz) {
        // The caller chooses the type the response data is parsed into.
        post(ApiUrls.POP_GAME_MSG_URL).build().enqueueAs(callback, clazz);
    }

    // ------------------------------------------------------------------ account operations

    /**
     * Success: (LoginModel) for the new account, also put in the login history.
     */
    public void registerAccount(final String tag, final boolean byPhone, final String account, final String pwd, String code,
                                final String successId, String errorId) {
        ApiRequest.RequestBuilder builder;
        // Only the phone route sends the SMS code. The user-name route ignores code.
        if (byPhone) {
            builder = post(ApiUrls.REGIST_PHONE_URL).putParam("phone", account).putParam("pwd", pwd).putParam("code", code);
        } else {
            builder = post(ApiUrls.REGIST_ACCOUNT_URL).putParam("uName", account).putParam("pwd", pwd);
        }
        builder.build().enqueue(new Reply(tag, errorId) {
            @Override
            public void onSuccess(int code, HttpResponse response) {
                LoginModel loginModel = new LoginModel();
                loginModel.loginType = byPhone ? LoginModel.PHONE_TYPE : LoginModel.USER_type;
                loginModel.uName = account;
                loginModel.setPwd(pwd, false);
                // Only the history changes here. The kept user stays as it was, so the new account
                // is not logged in.
                addLoginHistory(loginModel);
                CallbackDispatcher.getInstance().dispatch(successId, tag, true, loginModel);
            }
        });
    }

    public void sendVerifyCode(final String tag, String phone, String scene, final String successId, String errorId) {
        post(ApiUrls.VERIFY_CODE_URL).putParam("phone", phone).putParam("type", scene)
                .build().enqueue(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true);
                    }
                });
    }

    /**
     * Success: (String key), the server's key for this code, later given to checkSmsCode.
     */
    public void sendSmsCode(final String tag, String phone, String type, final String successId, String errorId) {
        post(ApiUrls.SMS_CODE_URL).putParam("phone", phone).putParam("type", type)
                .build().enqueue(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        // The key is read from the raw response text, not from response.data.
                        String key = JSON.parseObject(response.text).getString("key");
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true, key);
                    }
                });
    }

    public void checkSmsCode(final String tag, String phone, String key, String code, final String successId, String errorId) {
        post(ApiUrls.CHECK_SMS_CODE_URL).putParam("phone", phone).putParam("key", key).putParam("code", code)
                .build().enqueue(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true);
                    }
                });
    }

    public void changePassword(final String tag, String account, String oldPwd, String newPwd, String code,
                               final String successId, String errorId) {
        post(ApiUrls.PWD_UPDATE_URL).putParam("account", account).putParam("oldPwd", oldPwd)
                .putParam("newPwd", newPwd).putParam("code", code)
                .build().enqueue(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true);
                    }
                });
    }

    /**
     * type: 0 set, 1 change, 2 reset by SMS code, 3 clear.
     */
    public void changePayPassword(final String tag, int type, String phone, String oldPwd, String newPwd, String code,
                                  final String successId, String errorId) {
        post(ApiUrls.OP_PAY_PWD_URL).putParam("type", type).putParam("phone", phone).putParam("oldPwd", oldPwd)
                .putParam("newPwd", newPwd).putParam("code", code)
                .build().enqueue(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true);
                    }
                });
    }

    /**
     * type: 11 user name, 21 phone, 22 change phone, 31 QQ. Success: (String account, String pwd) as sent.
     */
    public void bindAccount(String tag, String account, int type, String name, String openId, boolean isGuest, String pwd,
                            String code, String successId, String errorId) {
        // The account and password as sent become the two success arguments.
        postBind(tag, account, type, name, openId, isGuest, pwd, null, code, errorId, successId, account, pwd);
    }

    /**
     * QQ binding. Success: (LoginModel) as given.
     */
    public void bindAccount(String tag, LoginModel loginModel, int type, String name, String openId, boolean isGuest,
                            String pwd, String code, String successId, String errorId) {
        // This overload sends loginModel.openId as the account and returns the same LoginModel on
        // success.
        postBind(tag, loginModel.openId, type, name, openId, isGuest, pwd, null, code, errorId, successId, loginModel);
    }

    /**
     * Change of phone: as bindAccount, with the key that VerifyPhoneDialog got for the old phone.
     */
    public void bindAccountWithCallback(String tag, String account, int type, String name, String openId, boolean isGuest,
                                        String pwd, String key, String code, String successId, String errorId) {
        postBind(tag, account, type, name, openId, isGuest, pwd, key, code, errorId, successId, account, pwd);
    }

    private void postBind(final String tag, String account, int type, String name, String openId, boolean isGuest, String pwd,
                          String key, String code, String errorId, final String successId, final Object... results) {
        post(ApiUrls.BIND_UBIND_URL).putParam("type", type).putParam("account", account).putParam("name", name)
                .putParam("openId", openId).putParam("isGuest", isGuest).putParam("pwd", pwd)
                .putParam("key", key).putParam("code", code)
                .build().enqueue(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true, results);
                    }
                });
    }

    /**
     * Success: (CustomServerModel).
     */
    public void queryCustomerService(final String tag, final String successId, String errorId) {
        post(ApiUrls.CS_INFO_URL).build().enqueueAs(new Reply(tag, errorId) {
            @Override
            public void onSuccess(int code, HttpResponse response) {
                CallbackDispatcher.getInstance().dispatch(successId, tag, true, response.data);
            }
        }, CustomServerModel.class);
    }

    /**
     * On success the kept user becomes authenticated with the birthday, age and pi the server gives;
     * then successId is sent with no arguments.
     */
    public void authenticateRealName(final String tag, String name, String idCard, final String successId, String errorId) {
        post(ApiUrls.USER_AUTHENTICATION_URL).putParam("name", name).putParam("idCard", idCard)
                .build().enqueueAs(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        // Only birthday, age and pi are copied from the answer. A user must
                        // already be kept, since it is read and changed here.
                        UserInfo auth = (UserInfo) response.data;
                        UserInfo userInfo = getUserInfo();
                        userInfo.isAuth = true;
                        userInfo.birthday = auth.birthday;
                        userInfo.age = auth.age;
                        userInfo.pi = auth.pi;
                        saveUserInfo(userInfo);
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true);
                    }
                }, UserInfo.class);
    }

    /**
     * Success: (SubAccount), also added to the kept user's sub accounts.
     */
    public void registerSubAccount(String uid, String nickname, final String tag, final String successId, String errorId) {
        post(ApiUrls.REGIST_SON_URL).putParam("uid", uid).putParam("nickname", nickname)
                .build().enqueueAs(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        UserInfo.SubAccount subAccount = (UserInfo.SubAccount) response.data;
                        UserInfo userInfo = getUserInfo();
                        // The kept user's list is created when it is missing, then the new sub
                        // account is appended and saved.
                        if (userInfo.son == null) {
                            userInfo.son = new ArrayList<>();
                        }
                        userInfo.son.add(subAccount);
                        saveUserInfo(userInfo);
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true, subAccount);
                    }
                }, UserInfo.SubAccount.class);
    }

    public void updateSubAccount(final UserInfo.SubAccount subAccount, final String nickname, final String tag,
                                 final String successId, String errorId) {
        post(ApiUrls.UPDATE_SON_URL).putParam("sonid", subAccount.id).putParam("nickname", nickname)
                .build().enqueue(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        // The passed object is updated as well as every entry that equals it in
                        // the kept user's list. The cached user may hold different instances.
                        subAccount.nickname = nickname;
                        UserInfo userInfo = getUserInfo();
                        for (UserInfo.SubAccount account : userInfo.son) {
                            if (account.equals(subAccount)) {
                                account.nickname = nickname;
                            }
                        }
                        saveUserInfo(userInfo);
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true);
                    }
                });
    }

    /**
     * Success: (TransactionRecordParse).
     */
    public void queryTransactions(final String tag, int pageSize, int pageIndex, final String successId, String errorId) {
        post(ApiUrls.TXN_LIST_URL).putParam("pageSize", pageSize).putParam("pageIndex", pageIndex)
                .build().enqueueAs(new Reply(tag, errorId) {
                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        CallbackDispatcher.getInstance().dispatch(successId, tag, true, response.data);
                    }
                }, TransactionRecordParse.class);
    }

    /**
     * Success: (String url, boolean bUnRead).
     */
    public void fetchGameNewsUrl(final String tag, final String successId, String errorId) {
        post(ApiUrls.GAME_NEWS_URL).build().enqueue(new Reply(tag, errorId) {
            @Override
            public void onSuccess(int code, HttpResponse response) {
                // Both values are read from the raw response text. fastjson's getBooleanValue
                // yields false when "bUnRead" is absent.
                JSONObject data = JSON.parseObject(response.text);
                CallbackDispatcher.getInstance().dispatch(successId, tag, true, data.getString("url"), data.getBooleanValue("bUnRead"));
            }
        });
    }

    /**
     * type: 0 login, 1 bind. Success: (String url).
     */
    public void requestOauthUrl(final String tag, int type, final String successId, String errorId) {
        post(ApiUrls.OAUTH_REQUEST_URL).putParam("type", type).build().enqueue(new Reply(tag, errorId) {
            @Override
            public void onSuccess(int code, HttpResponse response) {
                // The url is taken from the raw response text and dispatched as the only success
                // argument.
                CallbackDispatcher.getInstance().dispatch(successId, tag, true, JSON.parseObject(response.text).getString("url"));
            }
        });
    }
}
