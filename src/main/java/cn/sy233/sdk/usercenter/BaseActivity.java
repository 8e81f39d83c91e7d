/*
 * Base Activity for user-center screens that calls the overridable initViews hook straight after
 * super.onCreate, so subclasses build their UI there. It adds helpers that find views by resource
 * name through ResourceHelper, a reusable loading dialog, short toasts and soft-keyboard show and
 * hide. initData is an empty hook that this class never calls itself.
 */
package cn.sy233.sdk.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.ResourceHelper;
import cn.sy233.DialogHelper;

public class BaseActivity extends Activity{

	protected TextView tipView;
	public static int requestCode = 1025;
	public String className = getClass().getSimpleName();
	public Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set in this class, so a subclass has to set its content view inside
		// initViews for the findViewById-based helpers below to find anything.
		initViews();
	}

	public void initViews(){}
	public void initData(){}

	public void setupBackButton() {
		// The id is resolved by name at runtime; if the current layout has no view named back, no
		// listener is attached.
		View backButton = findViewById(ResourceHelper.getViewId(this, "back"));
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private TextView titleView;
	private TextView subtitleView;

	private View loadingView;
	private View emptyView;
	private View errorView;

	private ImageView iconView;
	private TextView labelView;
	private Button actionButton;

	public void setTitleText(String title) {
		// The title view is looked up again on every call, so this works after the layout changes
		// but does nothing if sy233title is absent.
		titleView = (TextView) findViewById(ResourceHelper.getViewId(this,"sy233title"));
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// 标题栏返回按钮，执行 Activity 的返回操作
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showToast(String message){
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
	}

	public void showProgress(String text){
		// The dialog is created once and then reused: later calls only replace the text in its
		// tipTextView and restart the loading animation before showing it again.
		if (progressDialog==null) {
			progressDialog = DialogHelper.createLoadingDialog(this, text);
		}else {
			TextView dialogTextView = (TextView) progressDialog.findViewById(ResourceHelper.getViewId(this,"tipTextView"));
			dialogTextView.setText(text);
			DialogHelper.startLoadingAnimation(progressDialog,this);
		}
		progressDialog.show();

	}
	/**
	 * 隐藏软键盘
	 */
	public void hideKeybord(View view){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden from the window that owns the given view, so the view must be
		// attached for its token to be non-null.
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	/**
	 * 显示软键盘
	 */
	public void showKeybord(View view){
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

}
