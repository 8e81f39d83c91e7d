/*
 * Drives one paged coupon list. prepareView inflates the layout, registers this object with
 * CallbackDispatcher under a tag built from index, wires pull-to-refresh and sends the first
 * request behind a loading dialog. Requests name the ids of the two @CallbackMethad handlers,
 * which update the shared list, the page counters and the count listener. The loading flag blocks
 * overlapping refresh and load-more requests until a handler clears it. prepareView must run
 * before any view lookup, and release unregisters the tag.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.CouponModel;
import cn.sy233.sdk.usercenter.model.CouponParser;

import java.util.ArrayList;
import java.util.List;

public class CouponListController  {
    private Activity activity;
    private LayoutInflater inflater;
    protected View rootView;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private CouponAdapter adapter;
    private List<CouponModel> coupons;
    private static String dataKey = "data1";
    protected int pageSize = 10;
    protected int pageIndex = 1;
    /**
     * Page number saved before a pull-to-refresh resets pageIndex to 1, so a failed refresh can
     * restore it.
     */
    private int lastPageIndex = 1;
    /**
     * Tells the success handler whether to replace the list (refresh) or append to it (load more).
     */
    private boolean isRefresh = false;
    boolean loading = false;
    private int index;
    private CouponCountListener countListener;
    public Dialog loadingDialog;

    public CouponListController(Activity activity, LayoutInflater inflater, int index, CouponCountListener countListener) {
        this.activity = activity;
        this.inflater = inflater;
        this.index = index;
        this.countListener = countListener;
    }

    public View getView() {
        return rootView;
    }

    public View prepareView(ViewGroup container) {
        rootView = inflater.inflate(ResourceHelper.getLayoutId(inflater.getContext(), ""), container, false);
        // Registers under the tag later sent with each request; release removes it using the same
        // tag.
        CallbackDispatcher.getInstance().register(getTag(), this);
        initViews(inflater.getContext());
        return rootView;
    }

    public void release() {
        rootView = null;
        CallbackDispatcher.getInstance().unregister(getTag());
    }

    public String getTag() {
        // Adding index gives each controller index its own tag.
        return "CouponListFragment" + index;
    }

    private void initViews(Context context) {
        refreshLayout = (PullToRefreshLayout) findViewByName("");
        listView = (ListView) findViewByName("");
        refreshLayout.setRefreshListener(new PullRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    // Example: on page 3, a refresh stores 3 here and requests page 1.
                    lastPageIndex = pageIndex;
                    pageIndex = 1;
                    requestCoupons();
                    isRefresh = true;
                }
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    loading = true;
                    isRefresh = false;
                    // The page advances before the request; both handlers step it back when the
                    // new page is empty or fails.
                    pageIndex++;
                    requestCoupons();
                }
            }
        });
        // The list survives release and a later prepareView, so loaded coupons are kept when the
        // views are rebuilt.
        if (coupons == null) {
            coupons = new ArrayList<>();
        }
        adapter = new CouponAdapter(context, coupons, index);
        listView.setAdapter(adapter);
        requestCoupons();
        showLoading("");
    }

    private void requestCoupons() {
        // pageSize and pageIndex pick the page; the two trailing names match the @CallbackMethad
        // ids of the handlers below.
        PayController.getInstance(this.activity).getCouponList(getTag(), index, 0,pageSize, pageIndex, "getSuccess", "getError");
    }


    @CallbackMethad(id = "getSuccess")
    private void onCouponsLoaded(CouponParser parser) {
        loading = false;
        loadingDialog.dismiss();
        refreshLayout.c();
        if (countListener != null) {
            // Reported on every successful response, even an empty page, using the parser's total
            // rather than the list size.
            countListener.onCouponCountChanged(index, parser.couponTotal);
        }
        if (parser.couponList != null && parser.couponList.size() > 0) {
            if (isRefresh) {
                coupons.clear();
            }
            coupons.addAll(parser.couponList);
            // Rows slide in from the list's current width, each starting 0.3 of the 300 ms
            // duration after the previous one.
            TranslateAnimation animation = new TranslateAnimation(listView.getWidth(), 0, 0, 0);
            animation.setDuration(300);
            LayoutAnimationController controller = new LayoutAnimationController(animation, 0.3f);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
        } else {
            if (isRefresh) {
                coupons.clear();
                adapter.notifyDataSetChanged();
            } else if (pageIndex > 1) {
                pageIndex--;
            }
            if (coupons.size() == 0) {
                refreshLayout.a(2);
            } else if (parser.couponList == null||parser.couponList.size()==0) {
                Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
            }
        }
        DebugLog.error("getSuccess");
    }

    @CallbackMethad(id = "getError")
    private void onCouponsError(Object... params) {
        loading = false;
        loadingDialog.dismiss();
        refreshLayout.c();
        if (isRefresh) {
            // Example: a refresh from page 3 fails, so pageIndex returns to 3 instead of staying
            // at 1.
            pageIndex = lastPageIndex;
        } else if (pageIndex > 1) {
            pageIndex--;
        }
        // A reload button is wired only when nothing has loaded; its click restarts from page 1,
        // hides itself and shows the loading dialog.
        if (coupons.size() == 0) {
            refreshLayout.a(3);
            View reloadBtn = refreshLayout.b(3);
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageIndex = 1;
                    requestCoupons();
                    v.setVisibility(View.GONE);
                    showLoading("");
                }
            });
        }
        // Expects at least two params, with the message in the second.
        showToast(params[1].toString());
    }



    public View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    public int getResIdByName(String resName) {
        return ResourceHelper.getViewId(activity, resName);
    }

    public View findViewByName(String resName) {
        return rootView.findViewById(ResourceHelper.getViewId(activity, resName));
    }



    /**
     * The first call creates the dialog; later calls reuse it, updating its tipTextView text and
     * restarting its animation.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(activity,msg);
        }else{
            TextView tipTextView= loadingDialog.findViewById(ResourceHelper.getViewId(activity, "tipTextView"));
            tipTextView.setText(msg);
            DialogHelper.startLoadingAnimation(loadingDialog,activity);
        }
        loadingDialog.show();
    }

    public   void showToast(String msg){
        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
    }

    public static interface CouponCountListener {
        /**
         * couponType receives the controller's index.
         */
        public void onCouponCountChanged(int couponType, int count);
    }
}
