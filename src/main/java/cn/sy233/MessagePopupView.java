/*
 * Builds the purchase-record popup content in code. A centered vertical layout holds a panel with
 * margins and a background, and the panel holds a header titled 消费记录 above a PullToRefreshLayout
 * that wraps a ListView. The fixed ids, BaseDialogFragment.CONTENT_VIEW_ID and PopupIds, let the
 * panel, refresh layout and list be found by findViewById. The list is returned without an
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

public class MessagePopupView extends LinearLayout {

  private ListView listView;

  public MessagePopupView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    LinearLayout contentView = new LinearLayout(getContext());
    contentView.setId(BaseDialogFragment.CONTENT_VIEW_ID);
    contentView.setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "sy233popup_bg"));
    LayoutParams contentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // DensityUtils.toPx turns the 20dp margin into pixels, and it applies to all four sides of the
    // panel.
    int margin = DensityUtils.toPx(getContext(), 20);
    contentViewParams.setMargins(margin, margin, margin, margin);
    contentView.setLayoutParams(contentViewParams);
    contentView.setOrientation(VERTICAL);
    addView(contentView);
    View header = ViewFactory.createHeader(getContext(), "消费记录");
    contentView.addView(header);

    PullToRefreshLayout refreshLayout = new PullToRefreshLayout(getContext());

    refreshLayout.setId(PopupIds.refreshLayoutId);

    refreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    refreshLayout.addView(createListView());

    contentView.addView(refreshLayout);
  }

  public View createListView() {
    listView = new ListView(getContext());
    FrameLayout.LayoutParams listViewLayoutParams =
        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    listViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    listView.setLayoutParams(listViewLayoutParams);
    listView.setClipToPadding(false);
    // Clears all list padding, so the rows reach the list edges and clipToPadding(false) has no
    // inset to draw into.
    listView.setPadding(0, 0, 0, 0);
    listView.setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "sy233popup_bottom_bg"));
    listView.setId(PopupIds.listViewId);
    listView.setDivider(new ColorDrawable(Color.parseColor("#FFDCDCDC")));
    // The divider height is in pixels, not dp.
    listView.setDividerHeight(1);
    return listView;
  }

  /**
   * These ids are the same values as GiftPopupView.PopupIds, so code that finds views by id works
   * on both popups.
   */
  public static class PopupIds {
    public static final int listViewId = 810;
    public static final int refreshLayoutId = 811;
  }
}
