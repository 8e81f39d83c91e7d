package cn.sy233.sdk;

import cn.sy233.CallbackDispatcher;
import cn.sy233.sdk.usercenter.BaseActivity;
import cn.sy233.sdk.usercenter.controller.PayController;

/**
 * Where a WeChat H5 payment ("wxh5" order, cached as "payUrl") is made. When the user leaves it,
 * PayController is told to poll the order's status (WXPAY_NEED_QUERY). The page's address is not
 * among WxPayModel's known fields, so no page is shown here.
 */
public class WebviewActivity extends BaseActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) CallbackDispatcher.getInstance().dispatch("wxh5Result", PayController.TAG, true, PayController.WXPAY_NEED_QUERY);
    }
}
