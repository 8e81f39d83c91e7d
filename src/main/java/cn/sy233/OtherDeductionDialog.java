/*
 * Shows a charge dialog where the user turns three deduction sources on or off (balance, platform
 * coins and private game money) and sees the amount each one deducts. The caller passes a
 * DeductionProvider through setListener and a starting calculation through setCalculator before
 * the view is created. onCreateView reads the user info and draws that starting state. Each
 * checkbox change updates its flag and asks the provider to recompute with all three flags, then
 * redraws from the result. The confirm button only dismisses, and a clicked close sends the
 * starting selection back to the provider.
 */
package cn.sy233;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.UserInfo;

public class OtherDeductionDialog extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static String ARG_KEY = "data1";
    private CheckBox balanceCheckBox;
    private TextView platformText;
    private CheckBox platformCheckBox;
    private TextView privateMoneyText;
    private CheckBox privateMoneyCheckBox;
    private DeductionProvider listener;
    private GameChargeDialog.PriceCalculator calculator;
    private TextView platformDeductionText;
    private TextView balanceDeductionText;
    private TextView privateMoneyDeductionText;
    private View balanceLayout;
    private View platformLayout;
    private View privateMoneyLayout;
    /**
     * These three flags hold the current selection. They are set both from a drawn calculation and
     * from each toggle, so one toggle is sent to the provider together with the other two choices
     * unchanged.
     */
    private boolean platformChecked;
    private boolean balanceChecked;
    private boolean privateMoneyChecked;
    private TextView balanceText;
    private UserInfo userInfo;
    private View alertView;

    /**
     * The caller implements this and receives the flags in the order platform, balance, private
     * money. A null return clears all three boxes and the deduction texts.
     */
    public interface DeductionProvider {
        public GameChargeDialog.PriceCalculator computeDeductions(boolean platform, boolean balance, boolean privacy);
    }

    /**
     * The arguments bundle stays empty. The starting state comes only from setCalculator and
     * setListener, which must be called before the view is built.
     */
    public synchronized static OtherDeductionDialog newInstance() {
        OtherDeductionDialog dialog = new OtherDeductionDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = ResourceHelper.getLayoutId(activity, "sy233dialog_other_balance");
        rootView = inflater.inflate(layoutRes, null);
        initViews(rootView);
        setTitleText("其它抵扣");
        // userInfo must be set before the second initViews call, because that call hides rows and
        // formats remaining amounts from it.
        userInfo = getUserInfo();
        initViews(inflater.getContext());
        return rootView;
    }

    private void initViews(final Context context) {
        View closeView = findViewByName("close");
        closeView.setVisibility(View.GONE);
        balanceText = (TextView) findViewByName("sy233tv_remain_balance");
        platformText = (TextView) findViewByName("sy233tv_remain_platform");
        privateMoneyText = (TextView) findViewByName("sy233tv_remain_private_money");
        platformCheckBox = (CheckBox) findViewByName("sy233cb_platform");
        balanceCheckBox = (CheckBox) findViewByName("sy233cb_balance");
        privateMoneyCheckBox = (CheckBox) findViewByName("sy233cb_private_money");
        platformCheckBox.setOnCheckedChangeListener(this);
        balanceCheckBox.setOnCheckedChangeListener(this);
        privateMoneyCheckBox.setOnCheckedChangeListener(this);
        privateMoneyDeductionText = (TextView) findViewByName("sy233tv_private_money");
        platformDeductionText = (TextView) findViewByName("sy233tv_platform");
        balanceDeductionText = (TextView) findViewByName("sy233tv_balance");
        balanceLayout = findViewByName("sy233ll_balance");
        platformLayout = findViewByName("sy233ll_platform");
        privateMoneyLayout = findViewByName("sy233ll_private_money");
        alertView = findViewByName("sy233tv_alert");
        View confirmButton = findViewByName("sy233bt_ok");
        confirmButton.setOnClickListener(this);
        // A source whose remaining amount is zero or less has its row hidden. For example, a
        // balance of 0 removes the balance row.
        balanceLayout.setVisibility(userInfo.balance > 0 ? View.VISIBLE : View.GONE);
        platformLayout.setVisibility(userInfo.platformMoney > 0 ? View.VISIBLE : View.GONE);
        privateMoneyLayout.setVisibility(userInfo.pGameMoney > 0 ? View.VISIBLE : View.GONE);
        // Draws the state captured by setCalculator. If setCalculator was never called or cloning failed,
        // calculator is null and everything starts unchecked.
        updateDeductionViews(calculator);
    }

    /**
     * The remaining amounts are redrawn on every call. The flag fields are set before the boxes,
     * so the onCheckedChanged fired by a setChecked that changes a box sends flags that already
     * match the drawn state.
     */
    private void updateDeductionViews(final GameChargeDialog.PriceCalculator calculator) {
        balanceText.setText(Html.fromHtml(String.format("(￥%1$s)", PriceFormat.formatPrice((long) userInfo.balance))));
        platformText.setText(Html.fromHtml(String.format("(￥%1$s)", PriceFormat.formatPrice((long)userInfo.platformMoney))));
        privateMoneyText.setText(Html.fromHtml(String.format("(￥%1$s)", PriceFormat.formatPrice((long)userInfo.pGameMoney))));
        if (calculator == null) {
            balanceCheckBox.setChecked(false);
            platformCheckBox.setChecked(false);
            privateMoneyCheckBox.setChecked(false);
            balanceDeductionText.setText("");
            platformDeductionText.setText("");
            privateMoneyDeductionText.setText("");
            alertView.setVisibility(View.GONE);
        } else {
            balanceChecked  = calculator.useVirtualMoney;
            platformChecked = calculator.usePlatformMoney;
            privateMoneyChecked = calculator.usePGameMoney;
            if (balanceChecked) {
                balanceDeductionText.setText(Html.fromHtml(String.format("-￥%1$s", PriceFormat.formatPrice((long)calculator.getDeducted(GameChargeDialog.PriceCalculator.VIRTUAL_KEY)))));
            } else {
                balanceDeductionText.setText("");
            }
            if (platformChecked) {
                String platformDeduction = formatPlatformDeduction(calculator.getDeducted(GameChargeDialog.PriceCalculator.PLATFORM_KEY));
                platformDeductionText.setText(Html.fromHtml(String.format("-￥%1$s", platformDeduction)));
            } else {
                platformDeductionText.setText("");
            }
            if (privateMoneyChecked) {
                privateMoneyDeductionText.setText(Html.fromHtml(String.format("-￥%1$s", PriceFormat.formatPrice((long)calculator.getDeducted(GameChargeDialog.PriceCalculator.PGAME_KEY)))));
            } else {
                privateMoneyDeductionText.setText("");
            }
            // The alert appears only when private money is selected and disVal is below 100. For
            // example, disVal 80 with private money checked shows it, and disVal 100 hides it.
            if (!privateMoneyChecked || userInfo.disVal >= 100) {
                alertView.setVisibility(View.GONE);
            } else {
                alertView.setVisibility(View.VISIBLE);
            }
            balanceCheckBox.setChecked(balanceChecked);
            platformCheckBox.setChecked(platformChecked);
            privateMoneyCheckBox.setChecked(privateMoneyChecked);
        }
    }

    // Applies the user's platform-coin rate (percent) and rounds up from 0.1
    private String formatPlatformDeduction(int platformValue) {
        // Worked example with pVal 50: a value of 250 gives 125.0 + 0.4 = 125.4, which rounds to
        // 125. A value of 251 gives 125.5 + 0.4 = 125.9, which rounds to 126.
        long finalV = Math.round(platformValue * ((float)userInfo.pVal / 100) + 0.4);
        return PriceFormat.formatPrice(finalV);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id is matched against name lookups made on each call. A box that matches none of the
        // three names leaves every flag unchanged but still triggers a recompute.
        int id = buttonView.getId();
        if (id == ResourceHelper.getViewId(activity, "sy233cb_platform")) {
            platformChecked = isChecked;
        } else if (id == ResourceHelper.getViewId(activity, "sy233cb_balance")) {
            balanceChecked = isChecked;
        } else if (id == ResourceHelper.getViewId(activity, "sy233cb_private_money")) {
            privateMoneyChecked = isChecked;
        }
        // Without a provider, only the flag changes and the deduction texts stay as they were.
        if (listener != null) {
            GameChargeDialog.PriceCalculator calculator = listener.computeDeductions(platformChecked, balanceChecked, privateMoneyChecked);
            updateDeductionViews(calculator);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setListener(DeductionProvider listener) {
        this.listener = listener;
    }

    /**
     * Only the confirm button is registered with this listener. Each toggle has already reached
     * the provider, so dismissing needs no further work.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCloseClicked(boolean clicked) {
        super.onCloseClicked(clicked);
        // On close the provider is called again with the selection captured by setCalculator, not the
        // toggles made here. The returned calculation is not used. Without a provider or a
        // captured selection there is nothing to restore.
        if (clicked && listener != null && calculator != null) {
            listener.computeDeductions(calculator.usePlatformMoney, calculator.useVirtualMoney, calculator.usePGameMoney);
        }
    }

    @Override
    public String getDialogTag() {
        return "SelectCouponListDialog";
    }

    /**
     * Keeps its own copy so later changes to the caller's calculator do not alter the selection
     * used on close. A null argument throws. Only CloneNotSupportedException is caught, and it
     * leaves the previous calculator.
     */
    public void setCalculator(final GameChargeDialog.PriceCalculator calculator) {
        try {
            this.calculator = (GameChargeDialog.PriceCalculator) calculator.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
}
