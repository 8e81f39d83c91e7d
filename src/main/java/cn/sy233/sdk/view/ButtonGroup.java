/*
 * Builds a horizontal row of equal-width text buttons, records which one was clicked, and repaints
 * every button whenever the selection changes. Each button carries its index as its tag, so
 * onClick reads the position from the tag, stores it, redraws through updateButtons and only then
 * notifies the listener. checkedPosition is the only selection state, and clearSelection resets it
 * without notifying anyone.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sy233.DensityUtils;
import cn.sy233.ThemeResources;

/**
 * A row of checkable buttons, one per ThemeResources.presetAmounts; at most one is checked.
 */
public class ButtonGroup extends LinearLayout implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ButtonGroup group, int position);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * -1 matches no child index, so updateButtons draws every button unchecked.
     */
    private int checkedPosition = -1;

    public ButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int margin = DensityUtils.dpToPx(context, 10);
        for (int i = 0; i < ThemeResources.presetAmounts.length; i++) {
            TextView button = new TextView(context);
            // onClick casts this tag back to Integer to learn the clicked position.
            button.setTag(i);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(16);
            button.setText(String.format(ThemeResources.amountYuanFormat, ThemeResources.presetAmounts[i]));
            button.setOnClickListener(this);
            // Width 0 with weight 1 makes the buttons share the row equally; with three amounts,
            // each gets a third of the width left after its 10 dp side margins.
            LayoutParams params = new LayoutParams(0, DensityUtils.dpToPx(context, 40), 1);
            params.setMargins(margin, 0, margin, 0);
            addView(button, params);
        }
        updateButtons();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public void clearSelection() {
        checkedPosition = -1;
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        // Clicking the already checked button still notifies the listener again with the same
        // position.
        checkedPosition = (Integer) v.getTag();
        updateButtons();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedPosition);
        }
    }

    private void updateButtons() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            boolean checked = i == checkedPosition;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtils.dpToPx(getContext(), 1), ThemeResources.primaryColor);
            drawable.setColor(checked ? ThemeResources.primaryColor : ThemeResources.backgroundColor);
            drawable.setCornerRadius(DensityUtils.dpToPx(getContext(), 3));
            button.setBackgroundDrawable(drawable);
            button.setTextColor(checked ? ThemeResources.backgroundColor : ThemeResources.primaryColor);
        }
    }
}
