/*
 * Creates a sub account or renames an existing one, depending on a mode flag in the arguments. The
 * sub account to rename does not go into the Bundle. newInstance stores it in CacheManager under
 * NICKNAME_KEY, and onCreateView reads it back in edit mode to prefill the name. Submitting trims
 * the name, rejects empty input and calls AccountController to register or update. Both paths
 * report to the same getSuccess and getError callbacks, and isCreateMode picks the success
 * message.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

/**
 * 创建小号
 *
 */
public class CreateSubAccountDialog extends BaseDialogFragment implements TextWatcher, View.OnClickListener {


    /**
     * 昵称输入框
     */
    protected EditText nameInput;

    /**
     * 提交按钮
     */
    protected Button submitButton;

    private static final String ARG_KEY = "data1";
    private static final String NICKNAME_KEY = "nickName";
    private ImageButton cleanButton;

    private UserInfo.SubAccount subAccount;

    /**
     * Stays in create mode when the fragment has no arguments.
     */
    private boolean isCreateMode = true;

    public static CreateSubAccountDialog newInstance(boolean isCreateMode, UserInfo.SubAccount subAccount) {
        CreateSubAccountDialog fragment = new CreateSubAccountDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_KEY, isCreateMode);
        fragment.setArguments(args);
        // The sub account is kept in the shared cache, so edit mode can reach it only while that
        // cache still holds the entry.
        CacheManager.peekInstance().put(NICKNAME_KEY, subAccount);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceHelper.getLayoutId(activity, "sy233activity_create_subaccount"), null);
        initViews(view);

        if (getArguments() != null) {
            isCreateMode = getArguments().getBoolean(ARG_KEY);
        }
        initViews();
        if (isCreateMode) {
            setTitleText("创建小号");
            submitButton.setText("创建");
        } else {
            setTitleText("修改小号昵称");
            submitButton.setText("提交");
            // Edit mode expects a non-null cached sub account with a non-null nickname; otherwise
            // the next two lines throw.
            subAccount = CacheManager.peekInstance().get(NICKNAME_KEY);
            nameInput.setText(subAccount.nickname);
            // Puts the cursor after the last character of the prefilled name.
            nameInput.setSelection(subAccount.nickname.length());
        }
        return view;
    }

    public void initViews() {
        // The layout's own close view is hidden here.
        findViewByName("close").setVisibility(View.GONE);
        nameInput = (EditText) findViewById(ResourceHelper.getViewId(activity, "et_name"));
        nameInput.addTextChangedListener(this);
        submitButton = (Button) findViewById(ResourceHelper.getViewId(activity, "bt_commit"));
        cleanButton = (ImageButton) findViewById(ResourceHelper.getViewId(activity, "ib_clean"));
        cleanButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Ids are looked up by name on each click and compared with the clicked view's id.
        if (v.getId() == ResourceHelper.getViewId(activity, "ib_clean")) {
            nameInput.setText("");
        } else if (v.getId() == ResourceHelper.getViewId(activity, "bt_commit")) {
            String nickname = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                showToast("请输入小号名称");
                return;
            }
            UserInfo userInfo = getUserInfo();
            // A null UserInfo shows a prompt to sign in again instead of sending any request.
            if (userInfo != null) {
                if (isCreateMode) {
                    showLoading("创建中...");
                    // Create mode sends only the user's uid and the new name; edit mode sends the
                    // cached subAccount instead.
                    AccountController.getInstance(activity).registerSubAccount(userInfo.uid, nickname, getDialogTag(), "getSuccess", "getError");
                } else {
                    showLoading("提交中...");
                    AccountController.getInstance(activity).updateSubAccount(subAccount, nickname, getDialogTag(), "getSuccess", "getError");
                }
            } else {
                showToast("请重新登录");
            }

        }
    }

    /**
     * 成功的得到数据
     */
    @CallbackMethad(id = "getSuccess")
    private void onSubAccountSuccess(Object... data) {
        hideLoading();
        if (isCreateMode) {
            showToast("恭喜！创建小号成功");
        } else {
            showToast("修改成功");
        }
        // Both modes close on success; in the code shown, only onCloseClicked removes the cached
        // entry.
        dismiss();
    }

    /**
     * 错误的得到数据
     */
    @CallbackMethad(id = "getError")
    private void onSubAccountError(Object... data) {
        hideLoading();
        // data[1] is shown through toString, so any non-null object serves as the message.
        showToast(data[1].toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        boolean isEmpty = TextUtils.isEmpty(nameInput.getText().toString());

        // INVISIBLE hides the clear button but keeps its space, so the layout does not shift as
        // text appears or disappears.
        cleanButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onCloseClicked(boolean isBack) {
        super.onCloseClicked(isBack);
        // The cache entry is removed after the base close handling has run.
        CacheManager.peekInstance().remove(NICKNAME_KEY);
    }

    @Override
    public String getDialogTag() {
        // DialogStack compares this tag to find an existing copy of this dialog.
        return "CreateSubAccount";
    }
}
