/*
 * Lists GiftModel entries from an inflated layout and forwards taps on each row's receive button
 * to an OnGiftClickListener, passing the gift and its position. getView and updateView bind a row
 * the same way. GiftViewHolder.bind fills the title and detail, a styled remaining/received count
 * from buildRemainText, and the button label. The button is then tagged with its position and
 * given a click handler. updateView lets a caller rebind one row that is already on screen without
 * notifying the whole adapter.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.GiftModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GiftAdapter extends BaseAdapter{

	private List<GiftModel> gifts;
	private Context context;
	private OnGiftClickListener listener;
	private TaskExecutor executor;
	
	public GiftAdapter(Context context,List<GiftModel> gifts){
		this.context = context;
		this.gifts = gifts;
		executor = TaskExecutor.createExecutor(1,TaskExecutor.QueueType.LIFO);
	}
	
	public void setOnGiftClickListener(OnGiftClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context,ResourceHelper.getLayoutId(context,"sy233item_gift"),null);
			holder = new GiftViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (GiftViewHolder)convertView.getTag();
		}
		holder.bind(gifts.get(position));
		// The tag is reset on every bind because a recycled row can show a different position.
		holder.receiveButton.setTag(position);
		holder.receiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(listener != null){
					// The position is read from the tag at click time, so it matches the row's
					// latest binding.
					int position = (Integer)view.getTag();
					listener.onGiftClick(gifts.get(position),position);
				}
			}
		});
		return convertView;
	}

	public void updateView(View view,int position){
		if(view == null){
			return;
		}
		// The view must come from getView, whose tag holds a GiftViewHolder.
		GiftViewHolder holder = (GiftViewHolder)view.getTag();
		holder.bind(gifts.get(position));
		holder.receiveButton.setTag(position);
		holder.receiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(listener != null){
					int position = (Integer)view.getTag();
					listener.onGiftClick(gifts.get(position),position);
				}
			}
		});
	}
	
	public static class GiftViewHolder{
		
		public TextView titleText;
		public TextView countText;
		public TextView summaryText;
		public TextView receiveButton;
		
		public GiftViewHolder(View view){
			titleText = (TextView)view.findViewById(ResourceHelper.getViewId(view.getContext(),"sy233tv_title"));
			countText = (TextView)view.findViewById(ResourceHelper.getViewId(view.getContext(),"sy233tv_count"));
			summaryText = (TextView)view.findViewById(ResourceHelper.getViewId(view.getContext(),"sy233tv_gift_summary"));
			receiveButton = (TextView)view.findViewById(ResourceHelper.getViewId(view.getContext(),"sy233bt_receive"));
		}
		
		public void bind(GiftModel model){
			titleText.setText(model.giftName);
			String giftRemainText = "" + model.giftRemain;
			// Received is total minus remaining, e.g. giftCount 100 and giftRemain 30 give "30"
			// remaining and "70" received.
			String giftHasReceivedText = "" + (model.giftCount - model.giftRemain);
			summaryText.setText(model.giftDetail);
			summaryText.setVisibility(View.VISIBLE);
			SpannableStringBuilder ssb = GiftAdapter.buildRemainText(giftRemainText,giftHasReceivedText);
			countText.setText(ssb);
			// The label depends on whether the gift was already received; a remaining count of 0
			// then overrides it and disables the button.
			receiveButton.setText(model.isReceive ? "复制" : "领取");
			if(model.giftRemain == 0){
				receiveButton.setEnabled(false);
				receiveButton.setText("已领完");
			}else{
				receiveButton.setEnabled(true);
			}
		}
	}
	
	public static SpannableStringBuilder buildRemainText(String remain,String hasReceive){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("剩余" + remain + "份  已领取" + hasReceive + "份");
		// The span starts after the two-character prefix and covers only the remaining count, e.g.
		// "30" spans indexes 2 to 4, which are made bold and coloured.
		ssb.setSpan(new StyleSpan(Typeface.BOLD),2,2+remain.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFDC554")),2,2+remain.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return ssb;
	}
	
	public interface OnGiftClickListener{
		public void onGiftClick(GiftModel gift,int position);
	}
	
	/**
	 * Formats epoch milliseconds with a Chinese date pattern in the default time zone.
	 */
	public static String formatTime(long time){
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		return format.format(new Date(time));
	}
}
