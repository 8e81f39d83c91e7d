/*
 * Shows the saved login history in a supplied ListView and reports which entry the user taps.
 * refresh() reloads the shared accounts list from AccountController's login history; the inner
 * adapter reads that list for its row count and rows. refresh() then makes the list visible and
 * sizes it to 45 dp per row. Tapping a row passes that LoginModel to the listener and hides the
 * list, while tapping a row's delete icon removes that entry from the history and calls refresh()
 * again. The constructor only binds the adapter and click listener to an empty list, so no rows
 * appear until refresh() runs.
 */
package cn.sy233;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;

import java.util.ArrayList;
import java.util.List;

public class AccountListPopup implements ListView.OnItemClickListener{

	/**
	 * Rows are drawn from this list in order, so an adapter position is also an index into it.
	 */
	private List<LoginModel> accounts;
	private Context context;
	private ListView listView;
	private OnAccountSelectListener listener;
	private AccountAdapter adapter;

	public AccountListPopup(Context context, ListView listView){
		this.context = context;
		this.listView = listView;
		adapter = new AccountAdapter();
		accounts = new ArrayList<LoginModel>();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	public void setOnAccountSelectListener(OnAccountSelectListener listener){
		this.listener = listener;
	}
	
	public void refresh(){
		// Clearing and refilling keeps the same list instance that the adapter reads.
		accounts.clear();
		List<LoginModel> logins = AccountController.getInstance(context).getLoginHistory();
		accounts.addAll(logins);
		adapter.notifyDataSetInvalidated();

		listView.setVisibility(View.VISIBLE);
		// Every row is 45 dp tall, so the list is sized to fit all rows, e.g. 3 accounts give 135
		// dp in pixels; an empty history gives a height of 0 while the list is visible.
		listView.getLayoutParams().height = DensityUtils.dipToPx(context, 45) * accounts.size();
	}
	
	public void hide(){
		listView.setVisibility(View.GONE);
	}

	public interface OnAccountSelectListener{
		void onAccountSelect(LoginModel info);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(listener != null){
			// The position indexes accounts directly because the adapter builds its rows from
			// accounts in order.
			listener.onAccountSelect(accounts.get(position));
		}
		hide();
	}

	public class AccountAdapter extends BaseAdapter implements View.OnClickListener{
	
		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer rather than the LoginModel; the model is reached
			// through accounts instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if(convertView == null){
				convertView = createItemView();
				holder = new ItemViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ItemViewHolder)convertView.getTag();
			}
			LoginModel login = accounts.get(position);
			// The position is stored on the delete button on every bind because a recycled row can
			// move to a different position.
			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(this);
			holder.nameText.setText(login.uName);
			return convertView;
		}
		
		private View createItemView(){
			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			rl.setGravity(Gravity.CENTER_VERTICAL);

			TextView tv = ViewFactory.createTextView(context,"",18);
			tv.setTextColor(ThemeResources.titleTextColor);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// The 45 dp row height here matches the per-row height used in refresh().
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,DensityUtils.dipToPx(context,45));;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			tv.setId(ViewIds.VIEW_ID_NAME);
			tv.setLayoutParams(params);

			// The margin is applied to the same params object already set on the view, so it still
			// takes effect.
			params.setMargins(DensityUtils.dipToPx(context,10),0,0,0);
			rl.addView(tv);

			TextView deleteButton = new TextView(context);
			deleteButton.setId(ViewIds.VIEW_ID_DELETE);
			deleteButton.setBackgroundResource(ResourceHelper.getMipmapId(context,"sy233delete"));
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(DensityUtils.dipToPx(context,25),DensityUtils.dipToPx(context,25));;
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
			deleteParams.setMargins(0,0,DensityUtils.dipToPx(context,10),0);
			deleteButton.setLayoutParams(deleteParams);
			rl.addView(deleteButton);

			return rl;
		}

		@Override
		public void onClick(View v) {
			// Reads the position that getView stored on this button.
			int index = (Integer)v.getTag();
			LoginModel login = accounts.get(index);
			AccountController.getInstance(context).removeLoginHistory(login);
			// Reloads from the controller instead of removing locally, which also recomputes the
			// list height.
			refresh();			
		}
	}

	/**
	 * Fixed ids let ItemViewHolder find the views that createItemView builds in code.
	 */
	public static class ViewIds{
		public static final int VIEW_ID_NAME = 900;
		public static final int VIEW_ID_DELETE = 901;
	}

	public static class ItemViewHolder{

		public TextView nameText;
		public View deleteButton;

		public ItemViewHolder(View view){
			nameText = view.findViewById(ViewIds.VIEW_ID_NAME);
			deleteButton = view.findViewById(ViewIds.VIEW_ID_DELETE);
		}
	}
}
