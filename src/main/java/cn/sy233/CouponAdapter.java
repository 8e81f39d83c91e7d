/*
 * Renders a list of CouponModel rows from an inflated layout, with the look chosen by one state
 * that is given at construction and shared by all rows. getView reuses a recycled row's
 * CouponViewHolder from the view tag and calls bind. bind writes the amount, spending limit, title
 * and description, then switches on state to set the backgrounds, the state icon and the date
 * line. STATE_SELECT also shows the checkbox and then falls through to the enabled style. The list
 * is kept by reference, so the adapter reads whatever the caller's list holds when rows are drawn.
 */
package cn.sy233;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.CouponModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	/**
	 * Display states passed to the constructor; one value applies to every row.
	 */
	public static final int  STATE_ENABLE = 0;
	public static final int STATE_USED = 1;
	public static final int STATE_EXPIRED = 2;
	public static final int STATE_SELECT = 3;

	private TaskExecutor executor;
	private Context context;
	private List<CouponModel> coupons;
	private int state = STATE_ENABLE;
	
	public CouponAdapter(Context context,List<CouponModel> coupons,int state){
		this.context = context;
		this.coupons = coupons;
		this.state = state;
		executor = TaskExecutor.createExecutor(1,TaskExecutor.QueueType.LIFO);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder;
		if(convertView == null){
			// Inflated with no parent, so the list view supplies layout parameters when it
			// attaches the row.
			convertView = View.inflate(context,ResourceHelper.getLayoutId(context,"sy233item_coupon"),null);
			holder = new CouponViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (CouponViewHolder)convertView.getTag();
		}
		CouponModel coupon = coupons.get(position);
		holder.bind(coupon);
		return convertView;
	}

	
	public class CouponViewHolder{
		
		public View itemView;
		public View leftLayout,divider;
		public TextView couponText;
		public TextView cashText;
		public TextView priceLimitText;
		public TextView typeText;
		public TextView titleText;
		public TextView expireDateText;
		public TextView gameLimitText;
		public ImageView stateIcon;
		public CheckBox selectBox;
		
		/**
		 * Each view is found once per inflated row, so recycled rows skip these lookups.
		 */
		public CouponViewHolder(View view){
			itemView = view;
			leftLayout = view.findViewById(ResourceHelper.getViewId(context,"sy233ll_coupon"));
			divider = view.findViewById(ResourceHelper.getViewId(context,"sy233line"));
			couponText = (TextView)view.findViewById(ResourceHelper.getViewId(context,"sy233tv_coupon"));
			cashText = (TextView)view.findViewById(ResourceHelper.getViewId(context,"sy233tv_cash"));
			priceLimitText = (TextView)view.findViewById(ResourceHelper.getViewId(context,"sy233tv_price_limit"));
			typeText = (TextView)view.findViewById(ResourceHelper.getViewId(context,"sy233tv_type"));
			titleText = (TextView)view.findViewById(ResourceHelper.getViewId(context,"sy233tv_title"));
			expireDateText = (TextView)view.findViewById(ResourceHelper.getViewId(context,"sy233tv_expire_date"));
			gameLimitText = (TextView)view.findViewById(ResourceHelper.getViewId(context,"sy233tv_game_limit"));
			selectBox = (CheckBox)view.findViewById(ResourceHelper.getViewId(context,"sy233cb_select_coupon"));
			stateIcon = (ImageView)view.findViewById(ResourceHelper.getViewId(context,"iv_state"));
		}
		
		public void bind(CouponModel coupon){
			cashText.setVisibility(View.VISIBLE);
			// The stored amount is divided by 100 for display, e.g. a reduceMoney of 500 shows as
			// 5.
			couponText.setText(""
					+ coupon.reduceMoney/100);
			typeText.setText("现金券");
			if(coupon.limitMoney > 0){
				// A positive limit is shown scaled the same way, e.g. 2000 gives 满20元可用; zero or a
				// negative limit shows the no-limit text.
				priceLimitText.setText(String.format("满%1$d元可用",coupon.limitMoney/100));
			}else{
				priceLimitText.setText("无金额限制");
			}
			switch(state){
			case STATE_SELECT:
				// Only this state makes the checkbox visible; the other states leave it as the
				// layout sets it.
				selectBox.setVisibility(View.VISIBLE);
				// selectable coupons use the enabled style as well
			case STATE_ENABLE:
				leftLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceHelper.getMipmapId(context,"sy233coupon_left_enable")));
				// Enabled coupons show no state icon; the used and expired states set one.
				stateIcon.setVisibility(View.GONE);
				typeText.setBackgroundDrawable(context.getResources().getDrawable(ResourceHelper.getDrawableId(context,"sy233coupon_type")));
			    expireDateText.setText(coupon.limitTime + " 过期");
			    break;
			case STATE_USED:
				leftLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceHelper.getMipmapId(context,"sy233coupon_left_disable")));
				stateIcon.setImageResource(ResourceHelper.getMipmapId(context,"sy233used_tip"));
				stateIcon.setVisibility(View.VISIBLE);
				typeText.setBackgroundDrawable(context.getResources().getDrawable(ResourceHelper.getDrawableId(context,"sy233coupon_type_disable")));
				// Used coupons show when they were used rather than when they expire.
				expireDateText.setText(coupon.useTime + " 使用");
				break;
			case STATE_EXPIRED:
				leftLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceHelper.getMipmapId(context,"sy233coupon_left_disable")));
				stateIcon.setImageResource(ResourceHelper.getMipmapId(context,"sy233expiredate"));
				stateIcon.setVisibility(View.VISIBLE);
				typeText.setBackgroundDrawable(context.getResources().getDrawable(ResourceHelper.getDrawableId(context,"sy233coupon_type_disable")));
				// Expired coupons keep the expiry date line but use the disabled styling and the
				// expired icon.
				expireDateText.setText(coupon.limitTime + " 过期");
			}
			
			titleText.setText("            "
					+ coupon.couponName);
			gameLimitText.setText(coupon.couponDesc);
			// The checked state follows isSelect in every state, even when the box is not shown.
			selectBox.setChecked(coupon.isSelect);
		}
		
	}
	
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the default time zone, building a new formatter
	 * on each call.
	 */
	public String formatDate(long date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(date));
	} 
}
