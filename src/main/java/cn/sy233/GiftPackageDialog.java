/*
 * Shows the current sub-account's gift packages in a pull-to-refresh list and lets the user claim
 * a gift or copy its code. onCreateView builds the popup view, then initView wires the list,
 * adapter and refresh listener and sends the first request through GiftRequester. Results return
 * by callback id to onGiftsLoaded or onGiftsError, which update the gifts list the adapter was
 * built from. The loading flag blocks overlapping pulls, and reloading decides whether the next
 * result replaces the rows or is appended to them. A claim goes from onGiftClick to
 * onReceiveSuccess, which updates that row in place and copies its code to the clipboard.
 */
package cn.sy233;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftModel;

import java.util.ArrayList;
import java.util.List;

public class GiftPackageDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, GiftAdapter.OnGiftClickListener {

    @Override
    public String getDialogTag() {
        return "GiftPackageDialog";
    }

    private GiftAdapter adapter;
    /**
     * Filled in place by the load callbacks, which then call notifyDataSetChanged; its indexes are
     * the adapter positions used by refreshItem and onReceiveSuccess.
     */
    private List<GiftModel> gifts;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GiftPopupView root = new GiftPopupView(inflater.getContext());
        initViews(root);
        // All list setup happens in initView; with no current sub-account the list fields stay
        // null and only a toast is shown.
        initView(inflater.getContext());
        return root;
    }

    PullToRefreshLayout refreshLayout;
    /**
     * True while a pull-to-refresh request is outstanding; both result callbacks clear it so the
     * next pull can fire.
     */
    boolean loading = false;


    private void initView(Context context) {
        // loadGifts reads the current sub-account's id, so no request is attempted without one.
        if (getUserInfo().getCurrentSubAccount() != null) {
            listView = (ListView) findViewById2(GiftPopupView.PopupIds.listViewId);
            refreshLayout = (PullToRefreshLayout) findViewById2(GiftPopupView.PopupIds.refreshLayoutId);
            refreshLayout.setCanLoadMore(false);
            refreshLayout.setRefreshListener(new PullRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull while a request is still outstanding is ignored, and reloading tells
                    // the success callback to replace the rows instead of appending.
                    if (!loading) {
                        loadGifts();
                        loading = true;
                        reloading = true;
                    }
                }

                @Override
                public void onLoadMore() {
                    reloading = false;
                }
            });
            gifts = new ArrayList<>();
            adapter = new GiftAdapter(context, gifts);
            adapter.setOnGiftClickListener(this);
            listView.setAdapter(adapter);
            // The first load sets neither loading nor reloading, so its result is appended to the
            // still-empty list.
            loadGifts();
            showLoading("");
            listView.setOnItemClickListener(this);
        } else {
            showToast("");
        }
    }

    private void loadGifts() {
        GiftRequester.getInstance(activity).requestGifts(getDialogTag(), getUserInfo().getCurrentSubAccount().id, "getSuccess", "getError");
    }

    private boolean reloading = false;

    @CallbackMethad(id = "getSuccess")
    private void onGiftsLoaded(Object... result) {
        loading = false;
        hideLoading();
        refreshLayout.c();
        List<GiftModel> list = (List<GiftModel>) result[0];
        if (list != null && list.size() > 0) {
            if (reloading) {
                gifts.clear();
            }
            gifts.addAll(list);
            // Each row slides in from the list's right edge to its place; with 300 ms per row and
            // a delay of 0.3, each row starts 90 ms after the previous one.
            TranslateAnimation animation = new TranslateAnimation(listView.getWidth(), 0, 0, 0);
            animation.setDuration(300);
            LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation, 0.3f);
            layoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(layoutAnimationController);

            adapter.notifyDataSetChanged();
        } else {
            if (reloading) {
                gifts.clear();
                adapter.notifyDataSetChanged();
            }
            // a(2) is applied only when no rows remain; if earlier rows are still shown, a toast
            // is shown instead.
            if (gifts.size() == 0) {
                refreshLayout.a(2);
            } else if (list == null || list.size() == 0) {
                // 提示没有更多数据
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        }

        DebugLog.error("getSuccess");
    }

    @CallbackMethad(id = "getError")
    private void onGiftsError(Object... result) {
        loading = false;
        hideLoading();
        refreshLayout.c();
        if (gifts.size() == 0) {
            refreshLayout.a(3);
            refreshLayout.b(3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    loadGifts();
                    showLoading("");
                }
            });
        }
        showToast(result[1].toString());
    }

    @CallbackMethad(id = "receiveGift")
    private void onReceiveGift(Object... result) {
        // Every row whose giftId matches result[0] is updated, not only the first, and each match
        // is redrawn at its own index.
        GiftModel model = (GiftModel) result[0];
        int i = 0;
        for (GiftModel giftModel : gifts) {
            if (giftModel.giftId.equals(model.giftId)) {
                giftModel.isReceive = true;
                giftModel.giftCode = model.giftCode;
                giftModel.giftRemain = model.giftRemain;
                refreshItem(i);
            }
            i++;
        }

    }

    private void refreshItem(int pos) {
        // Converts an adapter position to a child index among the visible rows; for example
        // position 7 with first visible position 4 gives child 3, while rows above the visible
        // range are skipped.
        int visPos = pos - listView.getFirstVisiblePosition();
        if (visPos >= 0) {
            View itemView = listView.getChildAt(visPos);
            adapter.updateView(itemView, pos);
        }
    }

    /**
     * The span covers only the newly appended text; for example a builder of length 5 plus "abc"
     * gets the span from 5 to 8. The same builder is returned so calls can be chained.
     */
    public static SpannableStringBuilder appendSpan(SpannableStringBuilder spannableStringBuilder, CharSequence text, Object what, int flags) {
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        int end = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(what, start, end, flags);
        return spannableStringBuilder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is placed in the shared cache under "GIFT" before the detail dialog
        // opens.
        CacheManager.peekInstance().put("GIFT", parent.getAdapter().getItem(position));
        GiftDetailDialog dialog = new GiftDetailDialog();
        dialog.show(getFragmentManager(), "GiftDetailDialog");
    }

    @CallbackMethad(id = "receiveSuccess")
    private void onReceiveSuccess(GiftCode code, int position) {
        hideLoading();
        gifts.get(position).isReceive = true;
        gifts.get(position).giftCode = code.giftCode;
        gifts.get(position).giftRemain -= 1;
        refreshItem(position);
        showToast("领取礼包成功");
        copyGiftCode(activity,gifts.get(position));


    }

    @Override
    public void onGiftClick(GiftModel model, int position) {
        // A gift already claimed only has its code copied; otherwise a claim is sent, and its
        // failure reuses getError, which hides the loading indicator and shows the message.
        if (model.isReceive) {
            copyGiftCode(activity,model);
        } else {
            GiftRequester.getInstance(activity).receiveGift(getDialogTag(), model.giftId, getUserInfo().getCurrentSubAccount().id, position, "receiveSuccess", "getError");
            showLoading("");
        }
    }

    public static void copyGiftCode(Context context, GiftModel model) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
//创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clip = ClipData.newPlainText("", model.giftCode);
//把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clip);
        // Shown on every call, whatever the code's value.
        Toast.makeText(context, "复制礼包成功", Toast.LENGTH_SHORT).show();
    }
}
