/*
 * Static builders for small views, created in code with the colors from ThemeResources: a divider,
 * a gray spacer, a text view, a rounded tag, a header inflated from a named layout and an icon
 * item. Each returns a view with no parent and with layout params set. The caller adds it to a
 * parent, and a parent of another layout type converts those params into its own kind.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewFactory {

  public static View createDivider(Context context) {
    View view = new View(context);
    // The height of 1 is raw pixels, so the line is one pixel high on every screen density.
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    view.setBackgroundColor(Color.parseColor("#FFDCDCDC"));
    return view;
  }

  public static View createSpacer(Context context, float dpHeight) {
    View view = new View(context);
    // dpHeight is turned into pixels, so a spacer of 8 is 8dp high, not 8 pixels.
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.toPx(context, dpHeight)));
    view.setBackgroundColor(ThemeResources.lightGrayColor);
    return view;
  }



  public static TextView createTextView(Context context, String text, float spTextSize) {
    TextView textView = new TextView(context);
    // The unit is set to SP so the text follows the user's font size setting.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spTextSize);
    textView.setText(text);
    textView.setTextColor(ThemeResources.primaryTextColor);
    ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textView.setLayoutParams(textViewParams);
    return textView;
  }

  public static TextView createTagTextView(Context context, String text, int id) {
    TextView tagView = new TextView(context);
    tagView.setId(id);
    final ViewGroup.LayoutParams layoutParams
        = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    tagView.setPadding(
        DensityUtils.toPx(context, 8),
        DensityUtils.toPx(context, 2),
        DensityUtils.toPx(context, 8),
        DensityUtils.toPx(context, 2));
    tagView.setTextColor(ThemeResources.whiteColor);
    // The one-argument setTextSize also reads its value as sp, so the tag text is 16sp.
    tagView.setTextSize(16);
    tagView.setText(text);
    tagView.setLayoutParams(layoutParams);

    // Stroke and fill use the same theme color, so the 1dp border does not show and the tag looks
    // like a solid block with 3dp corners.
    GradientDrawable drawable = new GradientDrawable();
    drawable.setStroke(DensityUtils.toPx(context, 1), ThemeResources.themeColor);
    drawable.setColor(ThemeResources.themeColor);
    drawable.setCornerRadius(DensityUtils.toPx(context, 3));
    tagView.setBackgroundDrawable(drawable);
    return tagView;
  }


  /**
   * The layout must contain a TextView with id sy233title; if it does not, the lookup returns null
   * and setText throws a NullPointerException.
   */
  public static View createHeader(Context context, String title) {
    View contentView = View.inflate(context,
        ResourceHelper.getLayoutId(context, "sy233activity_header"), null);
    ((TextView) contentView.findViewById(ResourceHelper.getViewId(context, "sy233title")))
        .setText(title);
    return contentView;
  }

  /**
   * The icon is a 34dp square that FIT_XY stretches to fit. Around it the item has 5dp padding and
   * 14dp side and 8dp top and bottom margins. id is the id the caller uses to find the item or
   * attach a click handler.
   */
  public static View createIconItem(Context context, int imgRes, int id) {

    int dpImgSize = DensityUtils.toPx(context, 34);

    int dpMarginSize = DensityUtils.toPx(context, 14);

    int dpMarginVerticalSize = DensityUtils.toPx(context, 8);

    LinearLayout layout = new LinearLayout(context);
    layout.setId(id);

    layout.setGravity(Gravity.CENTER_VERTICAL);

    layout.setBackgroundColor(ThemeResources.whiteColor);

    layout.setOrientation(LinearLayout.HORIZONTAL);

    int padding = DensityUtils.toPx(context, 5);

    layout.setPadding(padding, padding, padding, padding);

    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    layoutParams.setMargins(dpMarginSize, dpMarginVerticalSize, dpMarginSize, dpMarginVerticalSize);

    layout.setLayoutParams(layoutParams);


    ImageView iconView = new ImageView(context);

    LinearLayout.LayoutParams iconParams =
        new LinearLayout.LayoutParams(dpImgSize, dpImgSize);

    iconView.setLayoutParams(iconParams);

    iconView.setImageResource(imgRes);

    iconView.setScaleType(ImageView.ScaleType.FIT_XY);

    layout.addView(iconView);

    return layout;
  }
}
