/*
 * Shows a username registration form and handles what follows a successful registration. The
 * callback id is read from the arguments in onCreateView, and onCommit encrypts the password and
 * registers with the phone flag false and no verification code. onGenerateUserName fills in
 * generated credentials and tags both fields with 1. On success, if both tags are 1, the root view
 * is drawn into a PNG in external storage so the user keeps the credentials. The caller is then
 * notified, and a prompt offers phone binding. One choice logs in with the returned model and
 * opens BindPhoneDialog, whose "onBind" result clears the user info and returns to LoginDialog.
 * The other choice returns to LoginDialog directly.
 */
package cn.sy233;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

public class RegisterByUserNameDialog extends UsernameInputBase {
	/**
	 * Bundle key written by newInstance and read in onCreateView.
	 */
	private static final String ARG_KEY = "data1";
	private String callbackId;

    public static RegisterByUserNameDialog newInstance(String callbackId) {
		RegisterByUserNameDialog fragment = new RegisterByUserNameDialog();
		Bundle args = new Bundle();
		args.putString(ARG_KEY, callbackId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before delegating to super, so callbackId is set before any view or callback code
		// in this dialog runs; a missing key gives "".
		callbackId = getArguments().getString(ARG_KEY, "");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleText("用户名注册");
		findViewByName("close").setVisibility(View.GONE);
		clauseView.setVisibility(View.VISIBLE);
		usernameEdit.setHint(ResourceHelper.getStringValue(activity,
				"sy233input_username"));
		pwdEdit.setHint(ResourceHelper.getStringValue(activity,
				"sy233set_login_pwd"));
		clauseView.setVisibility(View.VISIBLE);
		clauseView.setOnClickListener(new View.OnClickListener() {
			@Override
public void onClick(View view) {
				WebViewDialog.newInstance(
						"服务条款",
						"http://docs.example/doc/agreement.html")
						.show(getFragmentManager(), "WebViewDialog");
			}
		});

	}

	@Override
	protected void onCommit() {
		// The loading indicator shown here is hidden only by registerSuccess or registerError.
		showLoading(ResourceHelper.getStringValue(activity, "sy233registing"));
		String password = PasswordEncryptor.encrypt(pwdEdit.getText().toString()
				.trim());
		// The false flag and the empty verification code mark this as a username registration; the
		// two ids name the annotated methods of this class.
		AccountController.getInstance(activity).registerAccount(
				getDialogTag(), false,
				usernameEdit.getText().toString().trim(), password, "",
				"registerSuccess", "registerError"
		);
	}

	@CallbackMethad(id = "registerSuccess")
	private void onRegisterSuccess(final LoginModel model) {

		hideLoading();
		Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
		// Both tags are set to 1 only by onGenerateUserName, so the image is saved only when the
		// credentials were generated.
		boolean ifAutoGen =
                (((Integer) pwdEdit.getTag()).intValue() == 1)
                        && (((Integer) usernameEdit.getTag()).intValue() == 1);
        if (ifAutoGen) {  //自动存储账号，用户可以保存密码图片
			saveAccountImage(rootView, usernameEdit.getText().toString()
					.trim());
		}
		// Notifies the caller before the bind prompt appears, so the caller learns of the
		// registration whichever choice the user then makes.
		if (!TextUtils.isEmpty(callbackId)) {
			CallbackDispatcher.getInstance().dispatch(callbackId, true);
		}
		// A which value of 0 takes the log-in-and-bind path; any other value closes this dialog
		// and unwinds the stack to LoginDialog.
		DialogHelper.createCustomDialog(activity,
				"当前账号未绑定手机，绑定后可自行找回密码，保护账号安全。", "取消", "绑定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							showLoading("...");
							// Logs in with the model returned by registration, so the bind dialog
							// that follows acts on the newly created account.
							AccountController.getInstance(activity).login(
                                    getDialogTag(), model, null, null,
                                    new AccountController.LoginCallback() {
                                        @Override
										public void onSuccess(UserInfo userInfo) {
                                            hideLoading();
											// The "onBind" id matches onBindResult below, which
											// runs once binding finishes.
											BindPhoneDialog.newInstance("onBind",
                                                    false, false)
													.show(activity
                                                            .getFragmentManager(),
                                                            "BindOrUnbindPhoneDialog");
										}

                                        @Override
										public void onFailure(int errorCode,
                                                              String errorMessage) {
                                            hideLoading();
											// On a failed login the prompt's work ends with a
											// toast; this dialog stays open.
											showToast(errorMessage);
										}
									}
							);
						} else {
							dismiss();
							DialogStack.getInstance().popUntil("LoginDialog");
						}
					}
				}
		).show();
	}

	@CallbackMethad(id = "onBind")
	private void onBindResult(int result){
		// The result value is not inspected: user info is cleared and the stack returns to
		// LoginDialog in every case.
		AccountController.getInstance(activity).clearUserInfo();
		// 退回到登录界面
		dismiss();
		DialogStack.getInstance().popUntil("LoginDialog");
	}

	@CallbackMethad(id = "registerError")
	private void onRegisterError(Object... args) {
		hideLoading();
		Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
	}

	/**
	 * 自动生成用户名和密码时的回调方法
	 */
	@CallbackMethad(id = "onGenUserName")
	private void onGenerateUserName(String username, String password) {
		// The toggle is fixed checked, disabled and hidden while generated values fill the fields.
		pwdToggle.setChecked(true);
		pwdToggle.setEnabled(false);
		pwdToggle.setVisibility(View.GONE);
		usernameEdit.setText(username);
		pwdEdit.setText(password);
		// Tag 1 marks a field as holding generated text; onRegisterSuccess reads both tags to
		// decide whether to save the account image.
		usernameEdit.setTag(1);
        pwdEdit.setTag(1);
        showToast("已为你自动生成用户名和密码");
	}

	/**
	 * 保存生成账号的图片
	 */
	public void saveAccountImage(View savepwdview, String username) {
		// The drawing cache is enabled with high quality and a white background before capture,
		// and it is destroyed at the end of the method.
		savepwdview.setDrawingCacheEnabled(true);
		// 设置位图的质量
		savepwdview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// 设置位图的背景色
        savepwdview.setDrawingCacheBackgroundColor(0xffffffff);
        // captureView draws the view into a new bitmap of the view's current width and height.
        Bitmap cachedBmp = captureView(savepwdview);
        try {
            // The file name is the username followed by a fixed suffix, and the file is placed in
            // the root of external storage.
            String savpwdImage = username + "自动注册账号.png";

            String state = Environment.getExternalStorageState();
            // Without mounted external storage, nothing is written and no toast is shown.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                return;
            } else {
                File path = Environment.getExternalStorageDirectory();
				File file = new File(path, savpwdImage);
                FileOutputStream fos = new FileOutputStream(file);
                // The finally block closes the stream even when compress or flush throws.
                try {
                    // PNG is lossless, so Android ignores the quality value of 90 for this format.
                    cachedBmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                //保存图片后发送广播通知更新数据库
                MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        file.getAbsolutePath(),
                        savpwdImage,
                        null);

                // The scanner broadcast makes the new file visible to gallery apps.
                Intent intent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                activity.sendBroadcast(intent);

                // Reached only after the file is written and the gallery is updated.
                showToast("账号已自动保存到sd卡");
            }
        } catch (Exception e) {
            // Any failure while saving is logged and swallowed, so the registration flow
            // continues.
            e.printStackTrace();
        }
        savepwdview.destroyDrawingCache();
    }

	/**
	 * 将View转换为Bitmap
	 */
    private Bitmap captureView(View view) {
        //创建一个和视图一样大的位图
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        //创建画布并将bitmap传进去
        Canvas canvas = new Canvas(bitmap);
        //第一句将画布设置为白色
        canvas.drawColor(Color.WHITE);
        //再把view中的内容绘制在画布上
        view.layout(0, 0, w, h);
        // The view is laid out at its own size before drawing, so its content lands at the
        // bitmap's origin.
        view.draw(canvas);
        return bitmap;
    }

	@Override
    public String getDialogTag() {
		return "RegisterByUserName";
	}

	protected String getHintText() {
		return "亲，请输入您的手机号";
	}

	@Override
	protected String getCommitText() {
		return "注册";
	}

	protected String getRegisterType() {
		return "1";
	}

	protected String getButtonText() {
		return "注册";
	}

	protected String getConfirmText() {
		return "确定";
	}

	public interface OnUserNameRegisterListener {
		void onSuccess(UserInfo model);
	}

}
