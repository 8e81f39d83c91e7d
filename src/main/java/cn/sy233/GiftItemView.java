/*
 * Builds one gift list row entirely in code: a vertical container with dp margins holds a title
 * row above a detail and price row. Each text view gets a fixed id from GiftItemIds.
 * GiftItemHolder looks those ids up in a built row, so an adapter can keep the text views and fill
 * them for each item. The constructor adds the content at once, so each new instance is ready to
 * bind.
 */
package cn.sy233;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GiftItemView extends RelativeLayout {

    public GiftItemView(Context context) {
        super(context);
        View view = createContentView();
        addView(view);
    }

    public View createContentView() {
        LinearLayout contentContainer = new LinearLayout(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // DensityUtils.toPx turns dp into pixels, which gives 10dp top and bottom margins and 14dp
        // left and right margins.
        int verticalMargin = DensityUtils.toPx(getContext(), 10);
        int horizontalMargin = DensityUtils.toPx(getContext(), 14);

        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        contentContainer.setLayoutParams(params);
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        {
            LinearLayout linearLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(layoutParams);
            {
                // The title keeps this default text until a holder sets it.
                TextView title = ViewFactory.createTextView(getContext(), "旺旺大礼包", 14);
                title.setId(GiftItemIds.titleId);
                linearLayout.addView(title);
                // The title is the only weighted child in its row, so it takes all the spare width
                // whatever its 0.5 weight is.
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
                title.setGravity(Gravity.LEFT);
                title.setLayoutParams(layoutParams2);
            }
            contentContainer.addView(linearLayout);

            LinearLayout linearLayout1 = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            // A 4dp top margin separates the second row from the title row.
            layoutParams1.setMargins(0, DensityUtils.toPx(getContext(), 4), 0, 0);
            linearLayout1.setLayoutParams(layoutParams1);
            {

                TextView detail = ViewFactory.createTextView(getContext(), "", 12);
                {
                    detail.setTextColor(ThemeResources.titleTextColor);
                    detail.setGravity(Gravity.LEFT);
                    detail.setId(GiftItemIds.detailId);
                    // Detail and price each have width 0 and weight 1.0, so they split the row in
                    // half, with detail left-aligned and price right-aligned.
                    detail.setLayoutParams(new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                    linearLayout1.addView(detail);
                }

                TextView price = ViewFactory.createTextView(getContext(), "", 14);
                price.setId(GiftItemIds.priceId);
                linearLayout1.addView(price);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                price.setGravity(Gravity.RIGHT);
                price.setLayoutParams(layoutParams2);

            }
            contentContainer.addView(linearLayout1);
        }

        return contentContainer;
    }

    /**
     * These ids link createContentView to GiftItemHolder, so a change to one value must be made in
     * both places. They must not clash with other ids in the subtree that findViewById searches.
     */
    class GiftItemIds {
        public static final int titleId = 800;
        public static final int priceId = 801;
        public static final int statusId = 802;
        public static final int detailId = 803;
    }

    public static class GiftItemHolder {

        public TextView titleView;
        public TextView priceView;
        public TextView countView;
        public TextView detailView;

        /**
         * convertView should be a row built by createContentView; findViewById searches its whole
         * subtree for each id.
         */
        public GiftItemHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(GiftItemIds.titleId);
            priceView = (TextView) convertView.findViewById(GiftItemIds.priceId);
            countView = (TextView) convertView.findViewById(GiftItemIds.statusId);
            detailView = (TextView) convertView.findViewById(GiftItemIds.detailId);
        }
    }
}
