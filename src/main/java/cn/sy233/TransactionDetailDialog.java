/*
 * Shows one transaction record, which is passed serialized in the arguments under "data".
 * onCreateView binds the views by name and then fills them according to the transaction type. Type
 * 2 is a game purchase with one row per payment source, 1 is a balance top-up with its pay method,
 * 3 is a platform coin gift and 4 is a balance transfer. Rows are only ever made visible here, so
 * any row not switched on keeps its visibility from the layout.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.TransactionRecordModel;

public class TransactionDetailDialog extends BaseDialogFragment {

	private TextView originalPriceText;
	private TextView propNameText;
	private LinearLayout gameOrderLayout;
	private TextView gameNameText;
	private TextView descContentText;
	private TextView balanceMoneyText;
	private LinearLayout discountLayout;
	private LinearLayout balancePayLayout;
	private LinearLayout privateMoneyLayout;
	private TextView discountMoneyText;
	private LinearLayout detailContentLayout;
	private LinearLayout platformDeductionLayout;
	private LinearLayout descLayout;
	private TextView gameOrderNumberText;
	private TextView propDiscountText;
	private TransactionRecordModel transactionRecord;
	private TextView transactionOrderNumberText;
	private TextView payTypeText;
	private TextView orderMoneyText;
	private LinearLayout orderDetailLayout;
	private LinearLayout externalPayLayout;
	private ImageView externalPayIcon;
	private TextView externalPayTypeText;
	private TextView externalMoneyText;
	private LinearLayout payTypeLayout;
	private TextView transactionTimeText;
	private TextView transactionTypeText;
	private TextView propNumberText;
	private TextView platformMoneyText;
	private TextView privateMoneyText;


	public static TransactionDetailDialog newInstance(TransactionRecordModel model) {
		TransactionDetailDialog dialog = new TransactionDetailDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", model);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutRes = ResourceHelper.getLayoutId(getActivity(), "sy233transcation_detail_dialog");
		View rootView = inflater.inflate(layoutRes, null);
		// A missing record leaves this null, and populateDetails then fills nothing.
		transactionRecord = (TransactionRecordModel) getArguments().getSerializable("data");
		initViews(rootView);
		setTitleText("交易详情");
		// bindViews must follow initViews(rootView), because findViewByName searches the root set
		// there.
		bindViews();
		populateDetails();
		return rootView;
	}

	private void bindViews() {
		orderMoneyText = (TextView) findViewByName("tv_order_money");
		orderDetailLayout = (LinearLayout) findViewByName("ll_order_detail");
		externalPayLayout = (LinearLayout) findViewByName("ll_external_pay");
		externalPayIcon = (ImageView) findViewByName("iv_external_pay_Image");
		externalPayTypeText = (TextView) findViewByName("tv_external_pay_type");
		externalMoneyText = (TextView) findViewByName("tv_external_money");
		balancePayLayout = (LinearLayout) findViewByName("ll_balance_pay");
		balanceMoneyText = (TextView) findViewByName("tv_balance_money");
		discountLayout = (LinearLayout) findViewByName("ll_discount_deduction");
		discountMoneyText = (TextView) findViewByName("tv_discount_money");
		privateMoneyLayout = (LinearLayout) findViewByName("ll_private_money");
		privateMoneyText = (TextView) findViewByName("tv_private_money");
		platformDeductionLayout = (LinearLayout) findViewByName("ll_platform_deduction");
		platformMoneyText = (TextView) findViewByName("tv_platform_money");
		transactionTypeText = (TextView) findViewByName("tv_transaction_type");
		payTypeLayout = (LinearLayout) findViewByName("ll_pay_type");
		payTypeText = (TextView) findViewByName("tv_pay_type");
		transactionTimeText = (TextView) findViewByName("tv_transaction_time");
		transactionOrderNumberText = (TextView) findViewByName("tv_transaction_order_number");
		gameOrderLayout = (LinearLayout) findViewByName("ll_game_order");
		gameOrderNumberText = (TextView) findViewByName("tv_game_order_number");
		descLayout = (LinearLayout) findViewByName("ll_transaction_desc");
		descContentText = (TextView) findViewByName("tv_transaction_desc_content");
		detailContentLayout = (LinearLayout) findViewByName("ll_transacion_content_detail");
		gameNameText = (TextView) findViewByName("tv_game_name");
		propNameText = (TextView) findViewByName("tv_prop_name");
		propNumberText = (TextView) findViewByName("tv_prop_number");
		originalPriceText = (TextView) findViewByName("tv_original_price");
		propDiscountText = (TextView) findViewByName("tv_prop_discount");
	}

	private void populateDetails() {
		if (this.transactionRecord != null) {
			this.transactionTimeText.setText(this.transactionRecord.getTime());
			this.transactionOrderNumberText.setText(this.transactionRecord.getTxNumber());
			// Only types 1 to 4 are handled. Any other type leaves every field as the layout
			// defines it.
			if (this.transactionRecord.getTxTypes() == 2) {
				this.transactionTypeText.setText("游戏消费");
				// Math.abs drops the sign, so amounts of -x and x show the same text.
				this.orderMoneyText.setText(PriceFormat.formatPrice(Math.abs(this.transactionRecord.getAmount())) + "元");
				this.detailContentLayout.setVisibility(View.VISIBLE);
				this.gameOrderLayout.setVisibility(View.VISIBLE);
				this.gameOrderNumberText.setText(this.transactionRecord.getGameOrderId());
				this.gameNameText.setText(this.transactionRecord.getGameName());
				this.propNameText.setText(this.transactionRecord.getItemName());
				this.propNumberText.setText(this.transactionRecord.getItemId());
				this.originalPriceText.setText(PriceFormat.formatPrice(Math.abs(this.transactionRecord.getTxPrice())) + "元");
				this.propDiscountText.setText(TextUtils.isEmpty(this.transactionRecord.getTxDiscount()) ? "不打折" : this.transactionRecord.getTxDiscount());
				// The external payment row appears only when mMoney is above zero and the pay type
				// is 1 or 2. Other pay types keep it hidden.
				if (this.transactionRecord.getmMoney() > 0) {
					if (this.transactionRecord.getTxPayType() == 1) {
						this.externalPayLayout.setVisibility(View.VISIBLE);
						this.externalPayTypeText.setText("微信支付");
						this.externalPayIcon.setImageResource(ResourceHelper.getMipmapId(this.activity, "sy233wx"));
						this.externalMoneyText.setText("-" + PriceFormat.formatPrice(this.transactionRecord.getmMoney()) + "元");
					} else if (this.transactionRecord.getTxPayType() == 2) {
						this.externalPayLayout.setVisibility(View.VISIBLE);
						this.externalPayTypeText.setText("支付宝支付");
						this.externalPayIcon.setImageResource(ResourceHelper.getMipmapId(this.activity, "sy233alipay"));
						this.externalMoneyText.setText("-" + PriceFormat.formatPrice(this.transactionRecord.getmMoney()) + "元");
					}
				}
				if (this.transactionRecord.getvMoney() > 0) {
					this.balancePayLayout.setVisibility(View.VISIBLE);
					this.balanceMoneyText.setText("-" + PriceFormat.formatPrice(this.transactionRecord.getvMoney()) + "元");
				}
				if (this.transactionRecord.getpMoney() > 0) {
					this.platformDeductionLayout.setVisibility(View.VISIBLE);
					// The platform row shows pMoney twice: once through formatPrice and once raw
					// as a count in parentheses.
					this.platformMoneyText.setText("-" + PriceFormat.formatPrice(this.transactionRecord.getpMoney()) + "元(" + this.transactionRecord.getpMoney() + "个)");
				}
				if (this.transactionRecord.getyMoney() > 0) {
					this.discountLayout.setVisibility(View.VISIBLE);
					this.discountMoneyText.setText("-" + PriceFormat.formatPrice(this.transactionRecord.getyMoney()) + "元");
				}
				if (this.transactionRecord.getpGameMoney() > 0) {
					this.privateMoneyLayout.setVisibility(View.VISIBLE);
					this.privateMoneyText.setText("-" + PriceFormat.formatPrice(this.transactionRecord.getpGameMoney()) + "元");
				}
			} else if (this.transactionRecord.getTxTypes() == 1) {
				this.transactionTypeText.setText("余额充值");
				this.orderMoneyText.setText(PriceFormat.formatPrice(Math.abs(this.transactionRecord.getAmount())) + "元");
				this.payTypeLayout.setVisibility(View.VISIBLE);
				// These returns end the method, since nothing follows this branch. An unknown pay
				// type leaves the pay text as the layout defines it while its row is shown.
				switch (this.transactionRecord.getTxPayType()) {
					case 1:
						this.payTypeText.setText("微信支付");
						return;
					case 2:
						this.payTypeText.setText("支付宝支付");
						return;
					default:
						return;
				}
			} else if (this.transactionRecord.getTxTypes() == 3) {
				this.transactionTypeText.setText("平台币赠送");
				// Gifted platform coins are shown as a raw count without formatPrice. For example,
				// an amount of -5 shows as "5个".
				this.orderMoneyText.setText(Math.abs(this.transactionRecord.getAmount()) + "个");
				this.descLayout.setVisibility(View.VISIBLE);
				this.descContentText.setText(this.transactionRecord.getTxDesc());
			} else if (this.transactionRecord.getTxTypes() == 4) {
				this.transactionTypeText.setText("余额转账");
				this.orderMoneyText.setText(PriceFormat.formatPrice(Math.abs(this.transactionRecord.getAmount())) + "元");
				this.descLayout.setVisibility(View.VISIBLE);
				this.descContentText.setText(this.transactionRecord.getTxDesc());
			}
		}
	}

	@Override
	public String getDialogTag() {
		return "TransactionDetailDialog";
	}

}
