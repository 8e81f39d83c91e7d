/*
 * Abstract base for a form built on a username and an optional password. Subclasses supply the
 * commit label and onCommit. onCreateView fixes the text password input types before initViews
 * applies the hidden one. ButtonStateWatcher enables commit from the trimmed lengths and from
 * pwdRequired, which setPwdLayoutVisible sets. The clear button empties both fields, and the
 * password toggle both switches visibility and is shown or hidden by the password's text.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.Editable;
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
import android.widget.ImageButton;

public abstract class UsernameInputBase extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    protected EditText usernameEdit;
    protected EditText pwdEdit;
    protected ImageButton cleanUsernameButton;     // 插叉按钮
    protected Button commitButton;              
    protected CheckBox pwdToggle;             // 密码明文开关按钮
    protected View clauseView;                   // 免责声明
    protected View pwdLayout;
    protected boolean pwdRequired = true;
    private int visibleInputType;
    private int hiddenInputType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233input_by_username"), null);
        // These must be set before initViews(), which applies hiddenInputType to the password
        // field.
        visibleInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        hiddenInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        initViews(view);
        initViews();
        return view;
    }

    protected void initViews() {
        findViewByName("sy233line").setVisibility(View.GONE);
        clauseView = findViewByName("sy233ll_clause");

        usernameEdit = (EditText) findViewByName("ed_username");
        pwdEdit = (EditText) findViewByName("ed_pwd");
        pwdLayout = findViewByName("sy233ll_pwd_layout");

        // Both fields share the same check, so editing either one re-evaluates the whole form.
        usernameEdit.addTextChangedListener(new ButtonStateWatcher());
        pwdEdit.addTextChangedListener(new ButtonStateWatcher());

        cleanUsernameButton = (ImageButton) findViewByName("ib_clean_username");

        pwdToggle = (CheckBox) findViewByName("ib_pwd_show");
        commitButton = (Button) findViewByName("bt_commit");
        commitButton.setText(getCommitText());
        commitButton.setOnClickListener(this);
        commitButton.setEnabled(false);
        // edittext 加入监听 监听到文本改变时 显示或隐藏插叉按钮
        usernameEdit.addTextChangedListener(new ClearButtonVisibilityWatcher(usernameEdit, cleanUsernameButton));
        // Here the password toggle is passed as the clear view, so it appears only while the
        // password field has text.
        pwdEdit.addTextChangedListener(new ClearButtonVisibilityWatcher(pwdEdit, pwdToggle));
        
        pwdToggle.setOnCheckedChangeListener(this);
        // 插叉按钮 监听 清空输入
        cleanUsernameButton.setOnClickListener(this);
        // The password starts hidden. onCheckedChanged switches between the two types set in
        // onCreateView.
        pwdEdit.setInputType(hiddenInputType);
        super.setInputFilters(usernameEdit, true);
        super.setInputFilters(pwdEdit, false);
    }

    protected void setPwdLayoutVisible(boolean visible) {
        // ButtonStateWatcher reads pwdRequired, so hiding the layout lets a username alone enable
        // commit. The button state is only recomputed on the next text change.
        pwdRequired = visible;
        pwdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        pwdEdit.setInputType(isChecked ? visibleInputType : hiddenInputType);
        // Changing the input type can move the caret, so it is put back at the end.
        pwdEdit.setSelection(pwdEdit.getEditableText().length());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("ib_clean_username")) {
            // Clearing both fields fires the watchers, which disable commit and hide the clear
            // button and the toggle.
            usernameEdit.setText("");
            pwdEdit.setText("");
        } else if (id == getResId("bt_commit")) {
            onCommit();
        }
    }

    protected abstract String getCommitText();

    protected abstract void onCommit();

    class ClearButtonVisibilityWatcher implements TextWatcher {
        private EditText editText;// 动态改变该对象 （插叉消失或显示）
        private View clearView;         // 插叉按钮

        public ClearButtonVisibilityWatcher(EditText editText, View clearView) {
            this.editText = editText;
            this.clearView = clearView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editText.setTag(0);
            boolean isEmpty = TextUtils.isEmpty(editText.getText().toString());
            // A disabled clear view keeps whatever visibility it had.
            if (clearView.isEnabled()) {
                clearView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    class ButtonStateWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String u = usernameEdit.getText().toString().trim();
            String p = pwdEdit.getText().toString().trim();
            // Lengths are counted after trim. For example, username "abcdef" with pwdRequired
            // false and an empty password enables commit. With pwdRequired true and password
            // "12345", commit stays disabled.
            if (u.length() < 6 || (pwdRequired && p.length() < 6)) {
                commitButton.setEnabled(false);
            } else {
                commitButton.setEnabled(true);
            }
        }
    }
}
