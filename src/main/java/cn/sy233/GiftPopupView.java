/*
 * Builds the gift popup content in code. A centered vertical layout holds a panel with margins and
 * a background, and the panel holds a header titled 礼包 above a PullToRefreshLayout that wraps a
 * ListView. The panel, refresh layout and list get fixed ids, BaseDialogFragment.CONTENT_VIEW_ID
 * and the PopupIds values, so they can be found by findViewById. The list is returned without an
 * adapter.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

public class GiftPopupView extends LinearLayout {

    private ListView listView;

    public GiftPopupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setId(BaseDialogFragment.CONTENT_VIEW_ID);
        contentView.setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "sy233popup_bg"));
        LayoutParams contentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = DensityUtils.toPx(getContext(), 20);
        // A 20dp margin on every side keeps the background panel inset from the popup edges.
        contentViewParams.setMargins(margin, margin, margin, margin);
        contentView.setLayoutParams(contentViewParams);
        contentView.setOrientation(VERTICAL);
        addView(contentView);
        View header = ViewFactory.createHeader(getContext(), "礼包");
        contentView.addView(header);

        PullToRefreshLayout refreshLayout = new PullToRefreshLayout(getContext());

        refreshLayout.setId(PopupIds.refreshLayoutId);

        refreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        refreshLayout.addView(createListView());

        contentView.addView(refreshLayout);
    }

    /**
     * Saves the new list in the listView field as well as returning it, and a second call would
     * replace that reference.
     */
    public View createListView() {
        listView = new ListView(getContext());
        FrameLayout.LayoutParams listViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        listViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        listView.setLayoutParams(listViewLayoutParams);
        listView.setClipToPadding(false);
        listView.setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "sy233popup_bottom_bg"));
        listView.setId(PopupIds.listViewId);
        // setDividerHeight takes pixels, so the light gray divider is one pixel high at any
        // density.
        listView.setDivider(new ColorDrawable(Color.parseColor("#FFDCDCDC")));
        listView.setDividerHeight(1);
        return listView;
    }

    /**
     * These values match MessagePopupView.PopupIds, so the same id lookup finds the list and
     * refresh layout in either popup.
     */
    public static class PopupIds {
        public static final int listViewId = 810;
        public static final int refreshLayoutId = 811;
    }
}
