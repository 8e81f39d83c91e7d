/*
 * Builds a recharge form entirely in code. It consists of an outer card with a header, then a
 * scrolling body. The body holds an amount label, a preset ButtonGroup above a numeric amount
 * field, a row of two payment-method icons, and a pay button. Views that carry data or actions get
 * the fixed ids in ViewIds, so they can be looked up with findViewById. This class itself wires
 * only two interactions: it hides the keyboard on an editor action and clears the preset selection
 * when the amount field is touched. Sizes are given in dp and converted through DensityUtils.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sy233.sdk.view.ButtonGroup;

public class PaymentPopup extends LinearLayout {

    /**
     * Plain integer constants, not generated resource ids. They must stay distinct from the other
     * ids set in the same view tree, including BaseDialogFragment.CONTENT_VIEW_ID.
     */
    public static class ViewIds {
        public static final int ID_BUTTON_GROUP = 500;
        public static final int ID_AMOUNT_INPUT = 501;
        public static final int ID_WECHAT = 502;
        public static final int ID_ALIPAY = 503;
        public static final int ID_PAY_BUTTON = 504;
    }

    public PaymentPopup(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        //外层
        LinearLayout popup = new LinearLayout(getContext());
        // Marks the card with BaseDialogFragment's content id, so it can be located by that id.
        popup.setId(BaseDialogFragment.CONTENT_VIEW_ID);

        // The drawable is looked up by name at runtime; getIdentifier yields 0 when the name is
        // not in the package.
        popup.setBackgroundResource(ResourceHelper.getDrawableId(getContext(),
                "sy233popup_bg"));

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int popupMargin = DensityUtils.dpToPx(getContext(), 20);
        // Equal 20 dp margins on all four sides keep the card off the edges of this vertical,
        // centred container.
        params.setMargins(popupMargin, popupMargin, popupMargin, popupMargin);
        popup.setLayoutParams(params);
        popup.setOrientation(LinearLayout.VERTICAL);


        // The card is attached before its children are built. The later addView order fixes the
        // top-to-bottom order: header first, then the scrolling content.
        addView(popup);

        popup.addView(ViewFactory.createHeader(getContext(), "充值"));

        //内容
        addContent(popup);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Builds the scrollable body: one ScrollView holding one vertical LinearLayout. The label,
     * amount block, payment row and pay button are appended to that layout in this order.
     */
    private void addContent(ViewGroup parent) {
        /** contents */
        int itemSpace = DensityUtils.dpToPx(getContext(), 10);
        LinearLayout contentParent = new LinearLayout(getContext());
        contentParent.setOrientation(LinearLayout.VERTICAL);

        ScrollView contentScrollView = new ScrollView(getContext());
        LayoutParams scrollViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentScrollView.setBackgroundResource(ResourceHelper.getDrawableId(
                getContext(), "sy233popup_bottom_bg"));
        contentScrollView.setLayoutParams(scrollViewParams);
        // FrameLayout params because ScrollView is a FrameLayout subclass and lays out its single
        // child with them; the 10 dp side margins inset the whole body.
        FrameLayout.LayoutParams contentParentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentParentParams.setMargins(itemSpace, 0, itemSpace, 0);
        contentParentParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentParent.setLayoutParams(contentParentParams);
        // ScrollView accepts only one direct child, so every row goes into contentParent instead.
        contentScrollView.addView(contentParent);
        parent.addView(contentScrollView);

        /** textview */
        TextView contentTitle = ViewFactory.createTextView(getContext(), "充值金额（单位：元）", 16);
        contentTitle.setTextColor(ThemeResources.labelColor);
        // Padding is set on the left and top only, matching the 10 dp inset used by the other
        // rows.
        contentTitle.setPadding(itemSpace, itemSpace, 0, 0);
        contentParent.addView(contentTitle);

        View contentAmountInput = buildAmountInput();
        contentParent.addView(contentAmountInput);

        View contentChooserPay = buildPaymentRow();
        contentParent.addView(contentChooserPay);

        Button contentPayButton = new Button(getContext());
        contentPayButton.setId(ViewIds.ID_PAY_BUTTON);
        // The button is 45 dp tall and full width, minus 40 dp side margins, with 5 dp above it
        // and 20 dp below it.
        LinearLayout.LayoutParams contentPayButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 45));
        contentPayButtonParams.setMargins(DensityUtils.dpToPx(getContext(), 40), DensityUtils.dpToPx(getContext(), 5),
                DensityUtils.dpToPx(getContext(), 40), DensityUtils.dpToPx(getContext(), 20));
        contentPayButton.setTextColor(ThemeResources.backgroundColor);
        contentPayButton.setTextSize(16);
        contentPayButton.setText("立即支付");
        contentPayButton.setLayoutParams(contentPayButtonParams);
        // Fill and 1 dp stroke share primaryColor, which gives a solid rounded rectangle with 6 dp
        // corners behind text in backgroundColor.
        GradientDrawable checkDrawable = new GradientDrawable();
        checkDrawable.setStroke(DensityUtils.dpToPx(getContext(), 1), ThemeResources.primaryColor);
        checkDrawable.setColor(ThemeResources.primaryColor);
        checkDrawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 6));

        contentPayButton.setBackgroundDrawable(checkDrawable);
        contentParent.addView(contentPayButton);
    }

    /**
     * Returns a vertical block with the preset ButtonGroup on top and the free-amount field below.
     * The two are coupled, so touching the field drops any preset choice.
     */
    private View buildAmountInput() {
        int itemSpace = DensityUtils.dpToPx(getContext(), 10);
        LinearLayout contentAmountInputParent = new LinearLayout(getContext());
        contentAmountInputParent.setOrientation(VERTICAL);
        contentAmountInputParent.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Declared final so the touch listener on the amount field can reach it.
        final ButtonGroup buttonGroup = new ButtonGroup(getContext());
        buttonGroup.setId(ViewIds.ID_BUTTON_GROUP);
        LinearLayout.LayoutParams buttonGroupParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonGroupParams.setMargins(0, itemSpace, 0, itemSpace);
        buttonGroup.setLayoutParams(buttonGroupParams);
        contentAmountInputParent.addView(buttonGroup);
        //amount input
        final EditText amountInput = new EditText(getContext());

        // NO_EXTRACT_UI keeps the edit in place instead of opening a full-screen input box in
        // landscape.
        amountInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        amountInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Any editor action, such as Done, hides the keyboard. Returning false
                        // leaves the default handling of that action in place.
                        InputMethodManager imm = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                        return false;
                    }

                });
        amountInput.setId(ViewIds.ID_AMOUNT_INPUT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 40));
        // The bottom margin is half of itemSpace; integer division rounds down when itemSpace is
        // odd.
        params.setMargins(itemSpace, 0, itemSpace, itemSpace / 2);
        amountInput.setLayoutParams(params);
        GradientDrawable amountInputDrawable = new GradientDrawable();
        amountInputDrawable.setStroke(DensityUtils.dpToPx(getContext(), 1), ThemeResources.primaryColor);
        amountInputDrawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 3));
        amountInput.setBackgroundDrawable(amountInputDrawable);
        amountInput.setGravity(Gravity.CENTER);//里面的内容居中
        amountInput.setTextSize(18);

        // LengthFilter(4) on number-only input caps entry at four digits, which is where the 9999
        // ceiling in the hint comes from. The field alone still admits 0, leading zeros or empty
        // text.
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // TYPE_CLASS_NUMBER without decimal or signed flags gives a digits-only keyboard, so
        // amounts are whole units.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHint("自定义金额(1～9999)");
        amountInput.setHintTextColor(ThemeResources.primaryColor);
        amountInput.setTextColor(ThemeResources.primaryColor);
        amountInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing the presets keeps only one amount source looking selected. Returning
                // false lets the EditText still take focus and place the cursor.
                buttonGroup.clearSelection();
                return false;
            }
        });
        contentAmountInputParent.addView(amountInput);
        return contentAmountInputParent;
    }

    /**
     * Builds a horizontal, vertically centred row: the "支付方式" label, then the two icon items with
     * ids ID_WECHAT and ID_ALIPAY. Both mipmaps are looked up by name at runtime.
     */
    private View buildPaymentRow() {
        int itemSpace = DensityUtils.dpToPx(getContext(), 10);
        TextView chooserPayHint = ViewFactory.createTextView(getContext(), "支付方式", 16);
        chooserPayHint.setTextColor(ThemeResources.labelColor);
        chooserPayHint.setPadding(itemSpace, 0, 0, 0);

        LinearLayout contentChooserPay = new LinearLayout(getContext());
        contentChooserPay.setGravity(Gravity.CENTER_VERTICAL);//控件垂直居中
        contentChooserPay.setBackgroundColor(ThemeResources.backgroundColor);
        contentChooserPay.setOrientation(HORIZONTAL);
        LayoutParams contentChooserPayParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentChooserPay.setLayoutParams(contentChooserPayParams);
        contentChooserPay.addView(chooserPayHint);
        contentChooserPay.addView(ViewFactory.createIconItem(
                getContext(), ResourceHelper.getMipmapId(getContext(), "sy233wx"),
                ViewIds.ID_WECHAT));
        contentChooserPay.addView(ViewFactory.createIconItem(
                getContext(), ResourceHelper.getMipmapId(getContext(), "sy233alipay"),
                ViewIds.ID_ALIPAY));
        return contentChooserPay;
    }

}
