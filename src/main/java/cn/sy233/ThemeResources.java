/*
 * Holds the UI strings and colors shared by the views. Each format string takes one positional
 * %1$s argument for String.format. Some contain font or strong tags, so they show as styled text
 * only after they pass through an HTML parser such as Html.fromHtml. The colors are parsed once,
 * when the class loads, into ARGB ints.
 */
package cn.sy233;

import android.graphics.Color;

public class ThemeResources {

  /**
   * Carries font markup, so use it with an HTML parser, not plain setText.
   */
  public static final String propCostFormat = "道具需花费: <font color='#666666'>%1$s元<font>";

  public static final String walletBalanceConfirm = "钱包所剩余额%1$s元,确定购买吗?";

  public static final String remainingCountFormat = "剩余数量：%1$s";

  public static final String expireTimeFormat = "过期时间：%1$s";

  public static final String claimGift = "领取礼包";

  public static final String claimNow = "立即领取";

  public static final String copyGift = "复制礼包";

  public static final String recharge = "充值";

  public static final String rechargeAmountLabel = "充值金额（单位：元）";

  public static final String customAmountHint = "自定义金额(1～9999)";

  public static final String enterAmountHint = "请输入充值金额";

  public static final String payMethod = "支付方式";

  public static final String wechatPay = "微信支付（推荐）";

  public static final String alipay = "支付宝";

  public static final String payNow = "立即支付";

  public static final String creatingOrder = "生成订单中...";

  /**
   * The count is wrapped in strong tags, so it shows bold only when the string is parsed as HTML.
   */
  public static final String availableCountFormat = "<font ><strong>%1$s</strong>张可用</font>";

  public static final String buyProp = "购买道具";

  public static final String priceSuffixFormat = "(￥%1$s)";

  public static final String amountYuanFormat = "%1$s元";

  public static final String priceFormat = "￥%1$s";

  public static final String negativePriceFormat = "-￥%1$s";

  public static final String negativePriceAltFormat = "-￥%1$s";

  public static final String discountPriceHtml = "<strong><font color=#e62b00>-￥%1$s</font></strong>";

  public static final String pricePriceHtml = "<strong><font color=#e62b00>￥%1$s</font></strong>";

  public static final String plainTextFormat = "<font >%1$s</font>";

  public static final int themeColor = Color.parseColor("#20c2cc");

  public static final int whiteColor = Color.parseColor("#ffffff");

  public static final int lightGrayColor = Color.parseColor("#FFEDEDED");


  /**
   * Black with alpha 0xB4 (180 of 255), so content behind it stays partly visible.
   */
  public static final int maskColor = Color.parseColor("#B4000000");

  public static final int titleTextColor = Color.parseColor("#303030");

  public static final int primaryTextColor = Color.parseColor("#303030");

  public static final int hintColor = Color.parseColor("#C9C9C9");

  /**
   * Each alias copies the int value of the field it names. Java rejects a forward reference by
   * simple name, so each alias must stay below that field.
   */
  public static final int primaryColor = themeColor;

  public static final int labelColor = primaryTextColor;

  public static final int backgroundColor = whiteColor;

  /**
   * Fixed amounts kept as strings, in ascending order.
   */
  public static final String[] presetAmounts = {"10", "100", "500"};
}
