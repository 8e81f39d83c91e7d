/*
 * Shows a phone-number registration form, built on PhoneInputBase, that collects a phone number, a
 * verification code and a password. newInstance stores a callback id in the fragment arguments,
 * and initViews reads it back and wires one button to username registration and one to the terms
 * page. onCommit checks the input, encrypts the password and asks AccountController to register
 * under this dialog's tag, naming the callback ids of the annotated methods below. When this
 * registration succeeds, or a username registration opened from here reports back, the stored id
 * is dispatched with true and the dialog closes.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class RegisterByPhoneDialog extends PhoneInputBase {
	/**
	 * Bundle key shared by newInstance, which writes the callback id, and initViews, which reads
	 * it.
	 */
	private static final String ARG_KEY = "data1";
	/**
	 * Id dispatched to CallbackDispatcher after a successful registration; an empty string means
	 * no one is notified.
	 */
	private String callbackId;

	public static RegisterByPhoneDialog newInstance(String callbackId) {
		RegisterByPhoneDialog fragment = new RegisterByPhoneDialog();
		Bundle args = new Bundle();
		args.putString(ARG_KEY, callbackId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setNumericPassword(false);
		findViewByName("close").setVisibility(View.GONE);
		setTitleText("手机号注册");
		phoneEdit.setHint("请输入手机号");

		// The default "" covers a fragment created without the argument, and the callbacks below
		// then skip dispatching.
		callbackId = getArguments().getString(ARG_KEY, "");

		findViewByName("bt_regster_by_username")
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id "onRegisterUserName" matches onUserNameRegisterSuccess below, so
						// finishing a username registration also notifies this dialog's caller and
						// closes this dialog.
						RegisterByUserNameDialog.newInstance("onRegisterUserName").show(
								getFragmentManager(), "RegisterByUserName"
						);
					}
				});

		registerByUsernameView.setVisibility(View.VISIBLE);
		clauseView.setVisibility(View.VISIBLE);
		clauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewDialog.newInstance("服务条款",
						"http://docs.example/doc/agreement.html").show(getFragmentManager(), "WebViewDialog");
			}
		});
	}

	@Override
	protected void onCommit() {
		// When isPhoneValid fails, nothing is sent and the loading indicator is never shown.
		if (isPhoneValid()) {
			final String verifyCode = codeEdit.getText().toString().trim();
			// An empty code stops before any network call and moves focus to the code field.
			if (TextUtils.isEmpty(verifyCode)) {
				codeEdit.requestFocus();
				showToast(ResourceHelper.getStringValue(activity,
						"sy233alert_input_verify_code"));
				return;
			}
			// The trimmed password is encrypted before it is passed to the controller.
			final String password = PasswordEncryptor.encrypt(pwdEdit.getText().toString()
					.trim());

			showLoading(ResourceHelper.getStringValue(activity,
					"sy233registing"));
			// Passes true with the phone number and verification code, whereas the username dialog
			// passes false and an empty code; the two ids name the annotated success and error
			// methods of this class.
			AccountController.getInstance(activity).registerAccount(
					getDialogTag(), true, phone, password, verifyCode,
					"registerSuccess", "registerError"
			);

		}
	}

    @CallbackMethad(id = "onRegisterUserName")
    private void onUserNameRegisterSuccess(){
        if (!TextUtils.isEmpty(callbackId)) {
            CallbackDispatcher.getInstance().dispatch(callbackId, true);
        }
        dismiss();
    }

	@CallbackMethad(id = "registerSuccess")
	private void onRegisterSuccess(LoginModel model) {
		hideLoading();
		Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show();
		if (!TextUtils.isEmpty(callbackId)) {
			CallbackDispatcher.getInstance().dispatch(callbackId, true);
		}
		dismiss();
	}

	@CallbackMethad(id = "registerError")
	private void onRegisterError(Object... args) {
		hideLoading();
		// The second callback argument is shown as the error text; the dialog stays open so the
		// user can retry.
		Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
	}

	@Override
	public String getDialogTag() {
		return "RegisterByPhone";
	}

	protected String getHintText() {
		return "亲，请输入您的手机号";
	}

	@Override
	protected String getCommitText() {
		return "注册";
	}

	@Override
	protected String getScene() {
		return "1";
	}

	protected String requestVeriCode() {
		return "注册";
	}

	protected String getConfirmText() {
		return "确定";
	}

	public interface OnPhoneRegisterListener {
		void onSuccess(UserInfo model);
	}
}
