/*
 * Shows a list of coupons for a payment, with a "no coupon" header row. The list comes in through
 * the constructor and is shared with the adapter. Pull-to-refresh and load-more request pages from
 * PayController, and the "getSuccess" and "getError" callbacks merge the results and update the
 * refresh layout. Tapping a row dispatches "onCouponSelect" to GameChargeDialog with either the
 * chosen coupon or a placeholder whose isNull is true, then closes the dialog.
 */
package cn.sy233;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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

public class SelectCouponDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
	private static String ARG_TYPE = "data1";
	private ListView listView;

	private CouponAdapter adapter;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Each request asks for up to 100 coupons.
	 */
	protected int pageSize = 100;
	protected int pageIndex = 1;
	/**
	 * True for a refresh, so the next successful page replaces the list; false for load-more, so
	 * the page is appended.
	 */
	private boolean clearOnLoad = false;
	/**
	 * Only one request runs at a time; both result callbacks reset this flag.
	 */
	boolean loading = false;
	private List<CouponModel> coupons;

	public SelectCouponDialog(List<CouponModel> couponList) {
		// Stores the caller's list object itself, so pages loaded here are added to that same
		// list.
		coupons = couponList;
	}

	public static SelectCouponDialog newInstance(int type, List<CouponModel> couponList) {
		SelectCouponDialog fragment = new SelectCouponDialog(couponList);
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceHelper.getLayoutId(activity,
				"sy233dialog_select_coupon"), null);
		initViews(rootView);
		setTitleText("选择优惠券");
		// Runs after the layout is inflated, so the named views it looks up already exist.
		initViews(inflater.getContext());
		return rootView;
	}

	private void initViews(Context context) {
		refreshLayout = (PullToRefreshLayout) findViewByName("sy233refresh_layout");
		listView = (ListView) findViewByName("sy233list_view");
		listView.setBackgroundColor(activity.getResources().getColor(ResourceHelper.getColorId(activity, "sy233bg")));
		refreshLayout.setRefreshListener(new PullRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(!loading){
					loading = true;
					pageIndex = 1;
					loadCoupons();
					clearOnLoad = true;
				}
			}
			
			@Override
			public void onLoadMore() {
				if(!loading){
					loading = true;
					clearOnLoad = false;
					pageIndex++;
					loadCoupons();
				}
			}
		});
		
		// A null list is replaced with an empty one so the adapter and the callbacks can always
		// use it.
		if(coupons == null){
			coupons = new ArrayList<CouponModel>();
		}
		// The adapter holds the same list object, so changes to coupons followed by
		// notifyDataSetChanged refresh the rows.
		adapter = new CouponAdapter(context, coupons,CouponAdapter.STATE_SELECT);
		listView.setAdapter(adapter);


		TextView explainView = new TextView(activity);
		AbsListView.LayoutParams tParam= new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		FrameLayout topLayout = new FrameLayout(activity);
		explainView.setLayoutParams(tParam);
		explainView.setGravity(Gravity.CENTER);
		explainView.setPadding(DensityUtils.dip2px(activity, 10),
				DensityUtils.dip2px(activity, 10),
				DensityUtils.dip2px(activity, 10),
				DensityUtils.dip2px(activity, 10));
		explainView.setText("不使用优惠券");
		explainView.setTextSize(16);
		explainView.setBackgroundDrawable(activity.getResources().getDrawable(ResourceHelper.getDrawableId(activity, "sy233no_select_coupon_bg")));
		topLayout.addView(explainView);
		// The header becomes list position 0, which shifts every coupon row down by one in
		// onItemClick.
		listView.addHeaderView(topLayout);

		listView.setOnItemClickListener(this);
	}
	
	private void loadCoupons(){
		PayController.getInstance(activity).getCouponList(
			    getDialogTag(),0,5000,pageSize, pageIndex, "getSuccess", "getError");

	}
	
	@CallbackMethad(id = "getSuccess")
	private void onLoadSuccess(CouponParser parser) {
		loading = false;
		hideLoading();
		refreshLayout.c();
		// A non-empty page is added to the list and the rows slide in from the right.
		if(parser.couponList!=null&&parser.couponList.size()>0)
		{
			if(clearOnLoad){
				coupons.clear();
			}
			coupons.addAll(parser.couponList);
			
			// Each row starts one list-width to the right and slides to its place in 300 ms, with
			// row starts staggered by 0.3 of that duration.
			TranslateAnimation ta = new TranslateAnimation(listView.getWidth(), 0, 0, 0);
	        ta.setDuration(300);
	        LayoutAnimationController lac = new LayoutAnimationController(ta, 0.3f);
	        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
	        listView.setLayoutAnimation(lac);
			
	        adapter.notifyDataSetChanged();
		}else{
			// An empty page on an empty list switches the refresh layout to state 2; with coupons
			// already shown, a "no more" toast appears.
			if(coupons.size() == 0){
				refreshLayout.a(2);

			}else{
				if(parser.couponList == null||parser.couponList.size() == 0){
					Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
				}
			}
		}
		DebugLog.error("getSuccess");
	}
	
	@CallbackMethad(id = "getError")
	private void onLoadError(Object... args) {
		loading = false;
		hideLoading();
		refreshLayout.c();
		// A failed load-more rolls the page back, so the next attempt asks for the same page: a
		// failure on page 3 leaves pageIndex at 2, and the next load-more requests 3 again.
		if(pageIndex > 1){
			pageIndex--;
		}
		
		if(coupons.size() == 0){
			refreshLayout.a(3);
			View reason = refreshLayout.b(3);
			// The retry view restarts from page 1, hides itself and shows the loading indicator
			// until a callback hides it.
			reason.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pageIndex = 1;
					loadCoupons();
					view.setVisibility(View.GONE);
					showLoading("加载数据中...");
				}
			});
		}
		// The second callback argument is shown as the error text.
		showToast(args[1].toString());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is the header and sends the isNull placeholder; any other position maps to
		// the coupon one index lower, so position 3 selects coupons.get(2).
		if(position == 0){
			CouponModel couponModel = new CouponModel();
			couponModel.isNull = true;
			CallbackDispatcher.getInstance().dispatch("onCouponSelect", "GameChargeDialog",true,couponModel);
		}else {
			CallbackDispatcher.getInstance().dispatch("onCouponSelect", "GameChargeDialog",true,coupons.get(position - 1));
		}
			dismiss();
	}

	@Override
	public String getDialogTag() {
		return "SelectCouponListDialog";
	}
}
