/*
 * Builds a 48dp icon with a hidden 10dp red dot in its top-right corner. It attaches the button to
 * the activity's content view on the first show, and only toggles visibility afterwards. The click
 * listener goes on the whole frame, so the dot does not block taps.
 */
package cn.sy233;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sy233.sdk.callback.CallbackMethad;

/**
 * The SDK's button over the game: an icon at the left edge, with a red dot when there is news.
 * Registered with CallbackDispatcher under its tag; "showDot" shows or hides the dot.
 */
public class FloatingButton {
    private final Activity activity;
    private final FrameLayout buttonView;
    private final View dotView;

    public FloatingButton(Activity activity, String tag, int iconResId, View.OnClickListener listener) {
        this.activity = activity;
        buttonView = new FrameLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconResId);
        // The icon is added first and the dot second, so the dot is drawn over the icon.
        buttonView.addView(icon, new FrameLayout.LayoutParams(DensityUtils.dpToPx(activity, 48), DensityUtils.dpToPx(activity, 48)));

        dotView = new View(activity);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        dotView.setBackground(dot);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(activity, 10), DensityUtils.dpToPx(activity, 10));
        dotParams.gravity = Gravity.RIGHT | Gravity.TOP;
        dotView.setVisibility(View.GONE);
        buttonView.addView(dotView, dotParams);

        buttonView.setOnClickListener(listener);
        // Registers in the constructor, so the dispatcher can reach showDot as soon as the button
        // exists.
        CallbackDispatcher.getInstance().register(tag, this);
    }

    public void show() {
        // Adds the view only while it has no parent, so repeated show calls attach it once.
        if (buttonView.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            content.addView(buttonView, params);
        }
        buttonView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        buttonView.setVisibility(View.GONE);
    }

    @CallbackMethad(id = "showDot")
    private void showDot(Object... args) {
        // Only a Boolean true first argument shows the dot; no arguments, null or any other value
        // hides it.
        boolean show = args.length > 0 && Boolean.TRUE.equals(args[0]);
        dotView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
