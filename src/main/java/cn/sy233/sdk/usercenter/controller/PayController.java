/*
 * Singleton that runs the payment flow: it sends a signed order request, then moves through
 * CallbackDispatcher events that it registers for itself under TAG and handles in its
 * @CallbackMethad methods. The caller's success and error callback ids and tag are kept in fields
 * for the current order and used when the final result is dispatched, so one order is tracked at a
 * time. payType 2 runs the Alipay PayTask, payType 1 either binds a separate cashier service
 * through MessengerHolder (tradeType wx) or opens WebviewActivity (tradeType wxh5), and payType 0
 * reports success once the order is placed. Client-side successes then poll the pay-status
 * endpoint until it gives a final status or the retry limit runs out.
 */
package cn.sy233.sdk.usercenter.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.CallbackDispatcher;
import cn.sy233.CacheManager;
import cn.sy233.PayApkHelper;
import cn.sy233.ApkInstaller;
import cn.sy233.DebugLog;
import cn.sy233.PasswordEncryptor;
import cn.sy233.ResourceHelper;
import cn.sy233.MessengerHolder;
import cn.sy233.PayServiceListener;
import cn.sy233.PayServiceClient;
import cn.sy233.MessengerHolderFactory;
import cn.sy233.PayServiceClientFactory;
import cn.sy233.HttpResponse;
import cn.sy233.HttpManager;
import cn.sy233.sdk.WebviewActivity;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.AlipayModel;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.ParseStatu;
import cn.sy233.sdk.usercenter.model.UserBalance;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.usercenter.model.WxPayModel;
import cn.sy233.HttpCallback;
import cn.sy233.ApiRequest;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PayController implements PayServiceListener {
    /**
     * Process-wide instance; it is built on the application context, but setContext later replaces
     * that with whatever context the latest caller passes.
     */
    private static PayController instance;
    private Context context;
    /**
     * Upper bound on status requests in onWhileQuery: the counter is bumped before each send, so
     * the sixth pass hits the timeout after five requests.
     */
    private final int maxQueryCount = 5;
    private int queryCount = 0;
    private String successCallback;
    private String errorCallback;
    private String callTag;
    private String tradeNo;
    private WxPayModel wxPayModel;
    private PayServiceClient payService;
    private MessengerHolder payHelper;
    private Dialog dialog;

    public static final String TAG = "PayController";
    /**
     * Result codes received from the cashier service or the wxh5 page; -4 is also handled in
     * onPayResult without a named constant.
     */
    public static final int WXPAY_NEED_QUERY = -5;
    public static final int WXPAY_SUCCESS = 0;
    public static final int WXPAY_ERROR = -1;
    public static final int WXPAY_CALCEL = -2;
    public static final int WXPAY_NO_INSTALL_WX = -3;

    private PayController(Context context) {
        this.context = context;
        // Registering under TAG lets every dispatch addressed to TAG reach the annotated private
        // handlers below; the constructor runs once, so registration happens once.
        CallbackDispatcher.getInstance().register(TAG, this);
    }

    /**
     * The first call creates the instance; every later call swaps in the given context, which may
     * be an Activity.
     */
    public static synchronized PayController getInstance(Context context) {
        if (instance == null) {
            synchronized (PayController.class) {
                if (instance == null) {
                    instance = new PayController(context.getApplicationContext());
                }
            }
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void getBalance(final String target, String serverId, String serverName, int txPrice, final String successCallback, final String errorCallback) {
        // Any pending request under the same tag is cancelled before this one is sent with that
        // tag.
        HttpManager.getInstance().cancel("https://api.paysdk.example/sdk/user/balance");
        ApiRequest.RequestBuilder requestBuilder = new ApiRequest.RequestBuilder().useSignedPost().setUrl("https://api.paysdk.example/sdk/user/balance").setTag("https://api.paysdk.example/sdk/user/balance");

        // serverId and serverName are sent only when non-empty; txPrice is always sent.
        if (!TextUtils.isEmpty(serverId)) requestBuilder.putParam("serverId", serverId + "");
        if (!TextUtils.isEmpty(serverName)) requestBuilder.putParam("serverName", serverName + "");
        requestBuilder.putParam("txPrice", txPrice);

        requestBuilder.build().enqueueAs(new HttpCallback() {
            @Override
            public void onFailure(int code, String response) {
                CallbackDispatcher.getInstance().dispatch(errorCallback, target, true, code, response);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                // response.data holds a UserBalance because that type is passed to enqueueAs.
                CallbackDispatcher.getInstance().dispatch(successCallback, target, true, response.data);
            }
        }, UserBalance.class);
    }

    /**
     * Sign a SortedMap object into a String.
     *
     * @param packMap 需要签名的集合
     * @param key     签名的key
     * @return 返回签名后的output
     */
    public static String sign(SortedMap<String, Object> packMap, String key) {
        // Joins k=v& pairs in the map's sorted key order, skips null or empty values and the
        // paysign and appKey entries, appends appKey=key last, and returns the upper-cased hash.
        // Example: {a=1, appKey=x, b=""} with key K hashes "a=1&appKey=K".
        StringBuffer output = new StringBuffer();
        for (Map.Entry<String, Object> entry : packMap.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            // "".equals(v) only matches an empty String, so a numeric 0 such as yMoney is still
            // included as yMoney=0.
            if (v == null || "".equals(v)) {
                continue;
            }
            // Skipping these keeps appKey out of its sorted position so it appears once at the
            // end, and keeps paysign out of its own input.
            if ("paysign".equals(k) || "appKey".equals(k)) continue;

            output.append(k + "=" + v + "&");
        }
        output.append("appKey=" + key);
        return PasswordEncryptor.hash(output.toString()).toUpperCase();

    }


    public void placeOrder(final PayParams params) {
        // The previous order's callbacks and trade number are cleared, and any cashier service
        // still bound is released, before this order's values are stored.
        resetState();
        if (payHelper != null) payHelper.unbind(context);
        this.successCallback = params.sCallback;
        this.errorCallback = params.eCallback;
        this.callTag = params.tag;
        HttpManager.getInstance().cancel("https://api.paysdk.example/sdk/user3rd/placeorder");

        // The callback ids are stored before this check, so the -4 wxpayError reaches the caller's
        // error callback through onWxpayError without any order being sent.
        if (params.payType == 1 && !PayApkHelper.isWechatInstalled(context)) {
            CallbackDispatcher.getInstance().dispatch("wxpayError", TAG, true, -4, "没有安装微信");
            return;
        }

        ApiRequest.RequestBuilder requestBuilder = new ApiRequest.RequestBuilder().useSignedPost().setUrl("https://api.paysdk.example/sdk/user3rd/placeorder").setTag("https://api.paysdk.example/sdk/user3rd/placeorder");
        requestBuilder.putParam("type", params.type);
        // For type 2, subAccount must be non-null because its zone and role fields are read here.
        if (params.type == 2) {
            requestBuilder.putParam("zoneName", params.subAccount.zoneName + "").putParam("zoneId", params.subAccount.zoneId + "")
                    .putParam("roleId", params.subAccount.roleId + "").putParam("roleName", params.subAccount.roleName + "")
                    .putParam("roleLevel", params.subAccount.roleLevel + "");
        }
        requestBuilder.putParam("itemName", params.itemName).putParam("itemCode", params.itemCode).putParam("gameOrderId", params.gameOrderId)
                .putParam("couponId", params.couponId).putParam("yMoney", params.yMoney).putParam("pGameMoney", params.pGameMoney)
                .putParam("id", params.id).putParam("payType", params.payType).putParam("txAmount", params.txAmount)
                .putParam("mMoney", params.mMoney).putParam("vMoney", params.vMoney).putParam("pMoney", params.pMoney)
                .putParam("amountPay", params.amountPay).putParam("payPwd", params.payPwd);


        // gameInfo must already be in CacheManager; otherwise info.appKey throws a
        // NullPointerException before the request is built.
        String token = (String) CacheManager.peekInstance().get("token");
        GameInfo info = (GameInfo) CacheManager.peekInstance().get("gameInfo");
        requestBuilder.putParam("token", token).putParam("appKey", info.appKey);
        // The signature covers a sorted copy of every param put so far, including token. paysign
        // is added afterwards, so it is never part of its own input.
        requestBuilder.putParam("paysign", sign(new TreeMap<>(requestBuilder.getParams()), info.appKey));
        requestBuilder.build().enqueueAs(new HttpCallback() {
            @Override
            public void onFailure(int code, String response) {
                CallbackDispatcher.getInstance().dispatch("getOrderNoError", TAG, true, response);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                // Hides the query dialog left showing by any earlier order.
                toggleQueryDialog(false);
                if (params.payType == 2) {
                    AlipayModel alipayModel = (AlipayModel) response.data;
                    PayController.this.tradeNo = alipayModel.tradeNo;
                    CallbackDispatcher.getInstance().dispatch("startAlipay", TAG, false, params.activity, alipayModel);
                    queryPayStatus();
                } else if (params.payType == 1) {
                    wxPayModel = (WxPayModel) response.data;
                    // Only tradeType wx or wxh5 stores the trade number and starts a payment. Any
                    // other value only reaches queryPayStatus.
                    if (wxPayModel.tradeType.equals("wx")) {
                        PayController.this.tradeNo = wxPayModel.tradeNo;
                        CallbackDispatcher.getInstance().dispatch("startWxpay", TAG, true);
                    } else if (wxPayModel.tradeType.equals("wxh5")) {
                        PayController.this.tradeNo = wxPayModel.tradeNo;
                        CallbackDispatcher.getInstance().dispatch("startWxh5pay", TAG, true);
                    }
                    queryPayStatus();
                }else if (params.payType == 0) {
                    CallbackDispatcher.getInstance().dispatch(successCallback, callTag, true);
                }
            }
        }, (params.payType == 1) ? WxPayModel.class : AlipayModel.class);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private void toggleQueryDialog(boolean show) {
        if (dialog != null) {
            if (show) {
                TextView tv = (TextView) dialog.findViewById(ResourceHelper.getViewId(context, "tipTextView"));
                tv.setText("查询支付结果");
                dialog.show();
            } else {
                dialog.hide();
            }
        }
    }

    @CallbackMethad(
            id = "getOrderNoError"
    )
    private void onGetOrderNoError(Object... arguments) {//支付失败 发起支付失败
        // Reports a failed order request to the caller with code 9009 and the server's response
        // text.
        CallbackDispatcher.getInstance().dispatch(errorCallback, callTag, true, 9009, arguments[0]);
    }

    @CallbackMethad(
            id = "startAlipay"
    )
    private void onStartAlipay(Object... arguments) {
        Activity activity = (Activity) arguments[0];
        AlipayModel model = (AlipayModel) arguments[1];
        PayTask alipay = new PayTask(activity);
        // An empty order body is reported as error 9009 without starting PayTask.
        if (TextUtils.isEmpty(model.responseBody)) {
            CallbackDispatcher.getInstance().dispatch("alipayError", TAG, true, 9009, "下单失败");
            return;
        }
        final Map<String, String> result = alipay.payV2(model.responseBody, true);
        int resultStatus = Integer.parseInt(result.get("resultStatus"));
        // Only resultStatus 9000 counts as success. Any other status goes to alipayError together
        // with the memo text.
        if (resultStatus == 9000) {
            CallbackDispatcher.getInstance().dispatch("alipaySuccess", TAG, true, resultStatus, "支付成功");
        } else {
            CallbackDispatcher.getInstance().dispatch("alipayError", TAG, true, resultStatus, result.get("memo"));
        }

    }

    @CallbackMethad(
            id = "startWxpay"
    )
    private void onStartWxpay(Object... arguments) {
        // With the cashier app present, a MessengerHolder is created once and bound; the actual
        // request is sent later in onServiceConnected. Without it, copyApk is dispatched first,
        // then wxpayError reports -4.
        if (PayApkHelper.isCashierInstalled(context)) {
            if (payHelper == null) {
                payHelper = MessengerHolderFactory.create(this);
            }
            payHelper.bind(context);
        } else {
            CallbackDispatcher.getInstance().dispatch("copyApk", TAG, true);
            CallbackDispatcher.getInstance().dispatch("wxpayError", TAG, true, -4, "没有安装收银台");
        }
    }

    @CallbackMethad(
            id = "startWxh5pay"
    )
    private void onStartWxh5pay(Object... arguments) {
        // The model is left in CacheManager under payUrl for the web view to read.
        // FLAG_ACTIVITY_NEW_TASK is required because the context may be the application context
        // rather than an Activity.
        CacheManager.peekInstance().put("payUrl", wxPayModel);
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @CallbackMethad(
            id = "copyApk"
    )
    private void onCopyApk(Object... arguments) {
        // Installation is started only when the copy reports success.
        if (PayApkHelper.copyPayApk(context)) CallbackDispatcher.getInstance().dispatch("startInstall", TAG, true);

    }

    @CallbackMethad(
            id = "startInstall"
    )
    private void onStartInstall(Object... arguments) {
        // Installs whatever file sits at this fixed name in the external cache directory.
        File apkFile = new File(context.getExternalCacheDir(), "sy233pay.apk");
        ApkInstaller.install(context, apkFile.getAbsolutePath());
    }

    @CallbackMethad(
            id = "alipaySuccess"
    )
    private void onAlipaySuccess(Object... obj) { //确认支付,  查询支付结果
        // Shows the dialog with the query text, then starts the polling loop.
        toggleQueryDialog(true);
        CallbackDispatcher.getInstance().dispatch("whileQuery", TAG, false);
    }

    @CallbackMethad(
            id = "alipayError"
    )
    private void onAlipayError(Object... arguments) {
        // Passing the Object[] into the varargs parameter spreads it, so the caller's error
        // callback receives the same code and message values.
        CallbackDispatcher.getInstance().dispatch(errorCallback, callTag, true, arguments);
    }

    @CallbackMethad(
            id = "wxh5Result"
    )
    private void onWxh5Result(Object... arguments) {
        DebugLog.error(TAG + "  支付反回" + arguments[0]);
        int res = (int) arguments[0];
        // Only -5 starts polling; every other code is sent to wxpayError.
        if (res == WXPAY_NEED_QUERY) {
            toggleQueryDialog(true);
            CallbackDispatcher.getInstance().dispatch("whileQuery", TAG, false);
        } else {
            CallbackDispatcher.getInstance().dispatch("wxpayError", TAG, true, res, "支付失败");
        }
        if (wxPayModel == null) {
            Toast.makeText(context, "已被回收？？？？", Toast.LENGTH_SHORT).show();
        }

    }

    @CallbackMethad(
            id = "wxpaySuccess"
    )
    private void onWxpaySuccess(Object... obj) {
        toggleQueryDialog(true);
        CallbackDispatcher.getInstance().dispatch("whileQuery", TAG, false);

    }

    @CallbackMethad(
            id = "wxpayError"
    )
    private void onWxpayError(Object... arguments) {
        CallbackDispatcher.getInstance().dispatch(errorCallback, callTag, true, arguments);
    }

    @Override
    public void onPayResult(int errCode) {
        // The cashier service is released before the code is mapped. Code 0 goes to wxpaySuccess,
        // which starts polling; for example, -2 goes to wxpayError with the cancel text.
        payHelper.unbind(context);
        String message;
        switch (errCode) {
            case WXPAY_SUCCESS:
                message = "支付成功";
                break;
            case WXPAY_ERROR:
                message = "支付失败";
                break;
            case WXPAY_CALCEL:
                message = "取消支付";
                break;
            case -4:
                message = "请打开微信";
                break;
            case WXPAY_NO_INSTALL_WX:
                message = "未安装微信或未打开";
                break;
            default:
                message = "未知错误";
                break;
        }
        if (errCode == WXPAY_SUCCESS) CallbackDispatcher.getInstance().dispatch("wxpaySuccess", TAG, true, errCode, message);
        else
            CallbackDispatcher.getInstance().dispatch("wxpayError", TAG, true, errCode, message);

    }

    @Override
    public void onServiceDisconnected(Messenger m) {
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Setting payHelper's messenger as the reply target is what routes the service's answer
        // back into onPayResult. wxPayModel was set by placeOrder before startWxpay was
        // dispatched.
        payService = PayServiceClientFactory.create(m);
        payService.setReplyMessenger(payHelper.getMessenger());
        // With no trade number, the service is released and the order is reported as failed with
        // -1 instead of being sent.
        if (TextUtils.isEmpty(wxPayModel.tradeNo)) {
            payHelper.unbind(context);
            CallbackDispatcher.getInstance().dispatch("wxpayError", TAG, true, -1, "下单失败");
            return;
        }
        payService.requestPay(wxPayModel);
    }

    private void queryPayStatus() {
        HttpManager.getInstance().cancel("https://api.paysdk.example/sdk/user/paystatus");
        ApiRequest.RequestBuilder requestBuilder = new ApiRequest.RequestBuilder().useSignedPost().setUrl("https://api.paysdk.example/sdk/user/paystatus").setTag("https://api.paysdk.example/sdk/user/paystatus");
        requestBuilder.putParam("tradeNo", tradeNo);
        requestBuilder.build().enqueue(new HttpCallback() {


            @Override
            public void onSuccess(int code, HttpResponse response) {
            }

            @Override
            public void onFailure(int code, String response) {
            }
        });
    }



    @CallbackMethad(
            id = "whileQuery"
    )
    private void onWhileQuery(Object... obj) { // 轮询上报支付结果
        // The flags and counter are reset for each query run. The loop blocks the thread that
        // delivers whileQuery and sends a request only when none is in flight, then sleeps 2 s.
        // Status 2 ends with success, status 1 keeps waiting, and any other status ends with an
        // error. A failed request only clears queryInFlight, so the next pass retries and counts
        // it. Example: five replies of status 1 make the sixth pass reach count 6 and report the
        // timeout.
        queryDone = false;
        queryInFlight = false;
        queryCount = 0;
        while (!queryDone) {
            if (!queryInFlight) {
                queryCount++;
                if (queryCount > maxQueryCount) {
                    CallbackDispatcher.getInstance().dispatch(errorCallback, callTag, true, -1, "交易超时");
                    return;
                }
                queryInFlight = true;

                HttpManager.getInstance().cancel("https://api.paysdk.example/sdk/user/paystatus");
                ApiRequest.RequestBuilder requestBuilder = new ApiRequest.RequestBuilder().useSignedPost().setUrl("https://api.paysdk.example/sdk/user/paystatus").setTag("https://api.paysdk.example/sdk/user/paystatus");
                requestBuilder.putParam("tradeNo", tradeNo);
                requestBuilder.build().enqueueAs(new HttpCallback() {

                    @Override
                    public void onSuccess(int code, HttpResponse response) {
                        ParseStatu payStatue = (ParseStatu) response.data;
                        if (payStatue.status == 2) {//支付成功
                            queryDone = true;
                            CallbackDispatcher.getInstance().dispatch(successCallback, callTag, true);
                        } else if (payStatue.status == 1) {
                            //等待支付
                        } else if (payStatue.status == 3) {//支付失败
                            queryDone = true;
                            CallbackDispatcher.getInstance().dispatch(errorCallback, callTag, true, payStatue.status, "交易失败");
                        } else {//支付失败

                            queryDone = true;
                            CallbackDispatcher.getInstance().dispatch(errorCallback, callTag, true, payStatue.status, "交易失败");
                        }
                        queryInFlight = false;
                    }

                    @Override
                    public void onFailure(int code, String response) {
                        queryInFlight = false;
                    }
                }, ParseStatu.class);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Written by the HTTP callbacks and read by the onWhileQuery loop.
     */
    boolean queryDone = false;
    boolean queryInFlight = false;

    public void getCouponList(final String callBackTag, int couponUsedType, final int limitMoney, int pageSize, int pageNumber, final String successCallback, final String errorCallback) {
        // Unlike the other requests, this one does not cancel an earlier one under the same tag.
        ApiRequest.RequestBuilder requestBuilder = new ApiRequest.RequestBuilder().putParam("pageSize", pageSize).putParam("couponUsedType", couponUsedType).putParam("pageNumber", pageNumber);
        requestBuilder.useSignedPost().setUrl("https://api.paysdk.example/sdk/user3rd/couponlist").setTag("https://api.paysdk.example/sdk/user3rd/couponlist").build().enqueueAs(new HttpCallback() {
            @Override
            public void onFailure(int code, String response) {
                CallbackDispatcher.getInstance().dispatch(errorCallback, callBackTag, true, code, response);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                CouponParser parser = (CouponParser) response.data;
                List<CouponModel> couponModelList = new ArrayList<>();
                if (parser.couponList != null && parser.couponList.size() > 0) {
                    // limitMoney 0 keeps every coupon. Otherwise only coupons whose own limit is
                    // at most limitMoney, or is 0, are kept; for limit 50, coupons with limits 30,
                    // 0 and 100 leave 30 and 0.
                    if (limitMoney != 0) {
                        for (CouponModel couponModel : parser.couponList) {
                            if (couponModel.limitMoney <= limitMoney || couponModel.limitMoney == 0) {
                                couponModelList.add(couponModel);
                            }
                        }
                    } else {
                        couponModelList = parser.couponList;
                    }
                }
                // A null or empty list from the server becomes an empty list, so the success
                // callback never receives null here.
                parser.couponList = couponModelList;
                CallbackDispatcher.getInstance().dispatch(successCallback, callBackTag, true, parser);
            }
        }, CouponParser.class);
    }

    /**
     * Results go to the callbacks and tag stored by the last placeOrder, so this has to follow
     * placeOrder. payPwd is sent only when non-empty.
     */
    public void payBalance(String tradeNo, String payPwd) {
        HttpManager.getInstance().cancel("https://api.paysdk.example/sdk/user/paybalance");
        ApiRequest.RequestBuilder requestBuilder = new ApiRequest.RequestBuilder().useSignedPost().setUrl("https://api.paysdk.example/sdk/user/paybalance").setTag("https://api.paysdk.example/sdk/user/paybalance");

        requestBuilder.putParam("tradeNo", tradeNo);
        if (!TextUtils.isEmpty(payPwd)) requestBuilder.putParam("payPwd", payPwd);

        requestBuilder.build().enqueue(new HttpCallback() {
            @Override
            public void onFailure(int code, String response) {
                CallbackDispatcher.getInstance().dispatch(errorCallback, callTag, true, code, response);

            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                CallbackDispatcher.getInstance().dispatch(successCallback, callTag, true);
            }
        });
    }


    /**
     * Input for placeOrder. The money and id fields are sent as request params, while sCallback,
     * eCallback and tag are the dispatcher ids used for the final result.
     */
    public static class PayParams {
        public String itemCode = "";
        public String itemName = "";
        public String gameOrderId = "";
        public String couponId = "";
        public int yMoney;
        public int pGameMoney;
        public String id = "";
        public int payType;//支付方式 1:微信   2:支付宝
        public int txAmount;
        /**
         * Read only on the payType 2 path, where PayTask needs an Activity.
         */
        public Activity activity;
        public String sCallback;
        public String eCallback;
        public String tag;
        public int mMoney;
        public int vMoney;
        public int pMoney;
        public int amountPay;
        public String payPwd = "";

        public int type;
        /**
         * Read only when type is 2.
         */
        public UserInfo.SubAccount subAccount;
    }

    /**
     * queryCount, the query flags, dialog, payHelper and context are left untouched here.
     */
    private void resetState() {
        payService = null;
        successCallback = null;
        errorCallback = null;
        callTag = null;
        wxPayModel = null;
        tradeNo = null;
    }


}
