/*
 * Static entry points that a game calls. Each one hands its work to the SdkMain singleton. The
 * lifecycle methods (onCreate, onResume, onPause, onDestroy) reach the SDK only when the game
 * calls them from its own Activity callbacks. setRoleData passes its arguments on in the same
 * order.
 */
package cn.sy233.sdk;

import android.app.Activity;

import cn.sy233.SdkMain;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.sdkcallback.IPayResultCallback;

/**
 * The SDK's calls for the game shell; each hands on to SdkMain.
 */
public class SYAPI {

    public static void onCreate(Activity activity) {
        SdkMain.getInstance().onActivityCreate(activity);
    }

    public static void init(Activity activity, String appKey, String channelId) {
        SdkMain.getInstance().init(activity, appKey, channelId);
    }

    public static void login(Activity activity, ILoginCallback loginCallback) {
        SdkMain.getInstance().login(activity, loginCallback);
    }

    public static void setRoleData(Activity activity, String gameRole, String gameRoleId, String roleLevel, String gamePower, String serverId, String serverName) {
        SdkMain.getInstance().submitRoleData(activity, gameRole, gameRoleId, roleLevel, gamePower, serverId, serverName);
    }

    /**
     * @param itemName    商品名称
     * @param price       价格
     * @param gameOrderId 游戏订单号
     * @param extra       游戏透传参数, sent as the item code
     */
    public static void pay(Activity activity, String itemName, int price, String gameOrderId, String extra, IPayResultCallback payCallback) {
        // The arguments are reordered for SdkMain.pay. The game order id moves to the front, and
        // extra comes before itemName. pay(act, "Gems", 600, "G1", "x", cb) becomes
        // SdkMain.pay(act, "G1", 600, "x", "Gems", cb).
        SdkMain.getInstance().pay(activity, gameOrderId, price, extra, itemName, payCallback);
    }

    public static void onResume(Activity activity) {
        SdkMain.getInstance().onActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        SdkMain.getInstance().onActivityPause(activity);
    }

    public static void onDestroy(Activity activity) {
        SdkMain.getInstance().onActivityDestroy(activity);
    }
}
