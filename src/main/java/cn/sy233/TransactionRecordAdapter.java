/*
 * Shows TransactionRecordModel rows in GiftItemView rows, each with a description, a signed amount
 * and a time. getView reuses a GiftItemHolder from the view tag and picks the amount format from
 * getTxTypes. Type 1 shows a money amount with "+" and one colour, type 2 shows "-" with a second
 * colour, and types 3 and 4 show the raw amount with "个". Any other type shows "+" with the type 2
 * colour.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sy233.sdk.usercenter.model.TransactionRecordModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionRecordAdapter extends BaseAdapter {

	private Context context;
	private List<TransactionRecordModel> records;
	
	public TransactionRecordAdapter(Context context,List<TransactionRecordModel> records){
		this.context = context;
		this.records = records;

	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftItemView.GiftItemHolder holder;
		if(convertView == null){
			GiftItemView itemView = new GiftItemView(context);
			convertView = itemView;
			holder = new GiftItemView.GiftItemHolder(itemView);
			convertView.setTag(holder);
		}else{
			holder = (GiftItemView.GiftItemHolder)convertView.getTag();
		}
		TransactionRecordModel record = records.get(position);
		holder.titleView.setText(record.getTxDesc());

		// Types 1, 2 and the default pass the amount through PriceFormat and add "元"; types 3 and
		// 4 use the raw amount and add "个".
		switch (record.getTxTypes()) {
		case 1:
			holder.priceView.setText("+"+PriceFormat.formatPrice(record.getAmount()) + "元");
			holder.priceView.setTextColor(Color.parseColor("#20c2cc"));
			break;
		case 2:
			holder.priceView.setTextColor(Color.parseColor("#ff903e"));
			holder.priceView.setText("-"+PriceFormat.formatPrice(record.getAmount()) + "元");
			break;
		case 3:
			holder.priceView.setTextColor(Color.parseColor("#20c2cc"));
			holder.priceView.setText("+"+record.getAmount() + "个");
			break;
		case 4:
			holder.priceView.setTextColor(Color.parseColor("#20c2cc"));
			holder.priceView.setText("+"+record.getAmount() + "个");
			break;
		// Unlisted types keep the "+" sign but use the same colour as type 2.
		default:
			holder.priceView.setTextColor(Color.parseColor("#ff903e"));
			holder.priceView.setText("+"+PriceFormat.formatPrice(record.getAmount()) + "元");
			break;
		}
		holder.detailView.setText(record.getTime());
		
		return convertView;
	}
	
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the default time zone.
	 */
	public String formatDate(long date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(date));
	} 
}
