/*
 * Shows the details of one gift taken from CacheManager under KEY_GIFT. It lets the user either
 * claim the gift or copy its code once it is claimed. A claim goes to GiftRequester with the
 * callback ids "getSuccess" and "getError", which match the @CallbackMethad ids on the two result
 * methods. On success, the local model is updated in place and the views are redrawn from it.
 */
package cn.sy233;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.model.GiftCode;
import cn.sy233.sdk.usercenter.model.GiftModel;

import com.alibaba.fastjson.annotation.JSONField;

public class GiftDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String KEY_GIFT = "GIFT";

    private GiftModel giftModel;
    private GiftAdapter.GiftViewHolder giftViews;
    private View giftLayout;
    private TextView giftCodeView;
    private TextView copyButton;
    private TextView giftContentText;
    private TextView expireView;
    private TextView scopeView;
    @JSONField
    private TextView functionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller must have stored a GiftModel under KEY_GIFT before showing this dialog,
        // because the cast fails on any other type. A null value is handled in initViews().
        giftModel = (GiftModel) CacheManager.peekInstance().get(KEY_GIFT);
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233gift_detail_popu"), null);
        initViews(view);
        initViews();
        setTitleText("礼包详情");
        return view;
    }

    @Override
    public void onClick(View v) {
        // The copy button and the receive button share this handler, so the action depends on the
        // model's isReceive flag and not on which view was clicked.
        if (giftModel.isReceive) {
            GiftPackageDialog.copyGiftCode(activity, giftModel);
        } else {
            GiftRequester.getInstance(activity).receiveGift(getDialogTag(), giftModel.giftId, getUserInfo().getCurrentSubAccount().id, 0, "getSuccess", "getError");
            // The loading indicator is shown after the request is issued, and each of the two
            // result callbacks hides it.
            showLoading("领取中...");
        }
    }

    @CallbackMethad(id = "getSuccess")
    private void onReceiveSuccess(Object... args) {
        hideLoading();
        showToast("领取礼包成功");
        // On success the first callback argument must be a GiftCode.
        GiftCode code = (GiftCode) args[0];
        giftModel.isReceive = true;
        // The remaining count is only adjusted locally, with no refetch. For example, a gift with
        // 10 left shows 9 after refreshGiftViews.
        giftModel.giftRemain--;
        giftModel.giftCode = code.giftCode;
        refreshGiftViews();
        // Other listeners receive the same updated model object under "receiveGift".
        CallbackDispatcher.getInstance().dispatch("receiveGift", true, giftModel);
        GiftPackageDialog.copyGiftCode(activity, giftModel);
    }

    @CallbackMethad(id = "getError")
    private void onGetGiftError(Object... args) {
        hideLoading();
        // On failure the message to show is the second callback argument.
        showToast((String) args[1]);
    }

    public void initViews() {
        // Without a model, the dialog closes before any view lookup, so the view fields stay null.
        if (giftModel == null) {
            showToast("礼包数据有误");
            dismiss();
            return;
        }
        giftViews = new GiftAdapter.GiftViewHolder(rootView);
        giftLayout = findViewByName("sy233rl_giftlayout");
        giftCodeView = (TextView) findViewByName("sy233tv_gift_code");
        copyButton = (TextView) findViewByName("sy233bt_copy");
        giftContentText = (TextView) findViewByName("sy233tv_gift_content");
        expireView = (TextView) findViewByName("sy233tv_expire_date");
        scopeView = (TextView) findViewByName("sy233tv_scope");
        functionView = (TextView) findViewByName("sy233tv_function");
        refreshGiftViews();
        copyButton.setOnClickListener(this);
        giftViews.receiveButton.setOnClickListener(this);
    }

    private void refreshGiftViews() {
        giftViews.bind(giftModel);
        // Hidden after bind, so the summary stays hidden whatever bind sets on it.
        giftViews.summaryText.setVisibility(View.GONE);
        // Only the claimed state changes the layout's visibility and the button. When the gift is
        // unclaimed, they keep their layout defaults.
        if (giftModel.isReceive) {
            giftLayout.setVisibility(View.VISIBLE);
            giftViews.receiveButton.setText("已领取");
            giftViews.receiveButton.setEnabled(false);
        }
        giftCodeView.setText(giftModel.giftCode);
        giftContentText.setText(giftModel.giftDetail);
        expireView.setText(GiftAdapter.formatTime(giftModel.expireData));
        scopeView.setText("安卓服");
        functionView.setText(giftModel.giftUsage);
    }

    @Override
    public String getDialogTag() {
        return "GiftDetailDialog";
    }
}
