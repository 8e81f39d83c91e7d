/*
 * Abstract base for a password-change form with old, new and confirm fields. Subclasses supply the
 * commit label and onCommit, and may override the forget and clean actions. FormWatcher enables
 * the commit button from the trimmed field lengths. setPwdLayoutVisible decides whether the old
 * and new fields count toward that check. setNumericPassword sets the shown and hidden input
 * types, and every PasswordToggleListener reads those same two fields, so a later mode switch also
 * changes what the toggles apply.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public abstract class PasswordChangeBase extends BaseDialogFragment implements View.OnClickListener {
    protected EditText oldPwdEdit;
    protected EditText newPwdEdit;
    protected EditText againPwdEdit;
    private CheckBox oldPwdToggle;     // 密码明文开关按钮
    private CheckBox newPwdToggle;
    private CheckBox againPwdToggle;
    protected Button commitButton;         // 提交按钮
    private View clauseView;               // 免责声明
    protected View pwdLayoutOld;
    protected View pwdLayoutNew;
    protected View pwdLayoutAgain;
    protected View forgetPwdButton;
    protected View cleanPwdButton;
    private int visibleInputType;
    private int hiddenInputType;
    private boolean pwdLayoutVisible = true;
    private boolean numericMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233input_by_pwd"), null);
        initViews(view);
        initViews();
        return view;
    }

    protected void initViews() {
        findViewByName("sy233line").setVisibility(View.GONE);
        clauseView = findViewByName("sy233ll_clause");
        oldPwdEdit = (EditText) findViewByName("ed_old_pwd");
        newPwdEdit = (EditText) findViewByName("ed_new_pwd");
        againPwdEdit = (EditText) findViewByName("ed_again_pwd");
        super.setInputFilters(oldPwdEdit, false);
        super.setInputFilters(newPwdEdit, false);
        super.setInputFilters(againPwdEdit, false);

        // Each field gets its own watcher, but every watcher re-checks all three fields whatever
        // changed.
        oldPwdEdit.addTextChangedListener(new FormWatcher());
        newPwdEdit.addTextChangedListener(new FormWatcher());
        againPwdEdit.addTextChangedListener(new FormWatcher());

        oldPwdToggle = (CheckBox) findViewByName("ib_old_pwd_show");
        newPwdToggle = (CheckBox) findViewByName("ib_new_pwd_show");
        againPwdToggle = (CheckBox) findViewByName("ib_again_pwd_show");
        pwdLayoutOld = findViewByName("sy233rl_pwd_layout");
        pwdLayoutNew = findViewByName("sy233rl_new_pwd_layout");
        pwdLayoutAgain = findViewByName("sy233rl_again_pwd_layout");
        forgetPwdButton = findViewByName("bt_forget_pwd");
        cleanPwdButton = findViewByName("bt_clean_pwd");
        forgetPwdButton.setOnClickListener(this);
        cleanPwdButton.setOnClickListener(this);

        oldPwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(oldPwdEdit));
        newPwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(newPwdEdit));
        againPwdToggle.setOnCheckedChangeListener(new PasswordToggleListener(againPwdEdit));

        commitButton = (Button) findViewByName("bt_commit");
        commitButton.setText(getCommitText());
        // The button starts disabled, and since watchers only run on a text change, it stays
        // disabled until the user types.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);

        // This sets the shown and hidden input types before any toggle can fire. Without it, both
        // would still be 0.
        setNumericPassword(false);
    }

    /**
     * Hiding the layouts makes FormWatcher ignore the old and new fields. The confirm layout is
     * set visible in both cases. The button state is only recomputed on the next text change.
     */
    public void setPwdLayoutVisible(boolean visible) {
        pwdLayoutVisible = visible;
        pwdLayoutOld.setVisibility(visible ? View.VISIBLE : View.GONE);
        pwdLayoutNew.setVisibility(visible ? View.VISIBLE : View.GONE);
        pwdLayoutAgain.setVisibility(View.VISIBLE);
    }

    public void setNumericPassword(boolean numberic) {
        numericMode = numberic;
        if (numberic) {
            visibleInputType = InputType.TYPE_CLASS_NUMBER;
            hiddenInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            // setFilters replaces the whole filter array, so in numeric mode the filters added by
            // setInputFilters give way to a single 6-character limit. Text mode leaves the filters
            // as they are.
            oldPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            newPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            againPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else {
            visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // All three fields fall back to the hidden type of the new mode, whatever their toggles
        // show.
        oldPwdEdit.setInputType(hiddenInputType);
        newPwdEdit.setInputType(hiddenInputType);
        againPwdEdit.setInputType(hiddenInputType);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on each click, and only views given this listener
        // reach these branches.
        int id = v.getId();
        if (id == getResId("ib_clean_username")) {
        } else if (id == getResId("bt_commit")) {
            onCommit();
        } else if (id == getResId("bt_forget_pwd")) {
            onForgetPwd();
        } else if (id == getResId("bt_clean_pwd")) {
            onCleanPwd();
        }
    }

    protected abstract String getCommitText();

    protected abstract void onCommit();

    /**
     * No-op by default. Subclasses override it to react to the forget-password button.
     */
    protected void onForgetPwd() {
    }

    /**
     * No-op by default. Subclasses override it to react to the clean button.
     */
    protected void onCleanPwd() {
    }

    class FormWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String oldPwdString = oldPwdEdit.getText().toString().trim();
            String newPwdString = newPwdEdit.getText().toString().trim();
            String againPwdString = againPwdEdit.getText().toString().trim();
            // && binds tighter than ||, so this reads as (visible and old < 6) or (visible and new
            // < 6) or (confirm < 6). For example, with the layouts hidden and confirm "abc123",
            // the button is enabled even while the old field is empty. Lengths are taken after
            // trim, so " 12345 " counts as 5.
            if (pwdLayoutVisible && oldPwdString.length() < 6
                    || pwdLayoutVisible && newPwdString.length() < 6
                    || againPwdString.length() < 6) {
                commitButton.setEnabled(false);
            } else {
                commitButton.setEnabled(true);
            }
        }
    }

    class ClearButtonWatcher implements TextWatcher {
        private EditText editText;// 动态改变该对象 （插叉消失或显示）
        private View clearView;         // 插叉按钮

        // 构造函数
        public ClearButtonWatcher(EditText editText, View clearView) {
            this.editText = editText;
            this.clearView = clearView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // 文本改变后事件
        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = TextUtils.isEmpty(editText.getText().toString());
            // INVISIBLE keeps the clear button's space in the layout, so the field does not shift
            // when it appears.
            clearView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

        private EditText editText;

        public PasswordToggleListener(EditText ed) {
            editText = ed;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The input type comes from the outer fields, so it follows the last
            // setNumericPassword call.
            editText.setInputType(isChecked ? visibleInputType : hiddenInputType);
            // Changing the input type can move the caret, so it is put back at the end of the
            // text.
            editText.setSelection(editText.getEditableText().length());
        }
    }
}
