/*
 * Collects a real name and an ID card number, checks both locally, and submits them through
 * AccountController for real-name authentication. The name field's InputFilter blocks non-CJK
 * input as it is typed and caps it at 10 characters. submit then applies a stricter name pattern
 * and the ID check before showing a loading indicator. The server reply arrives at the methods
 * annotated successUpload and errorUpload, which close the loader and then either finish with a
 * result dialog or toast, or show the error. An optional VerifyCallback receives the birthday on
 * success or onCancel when the dialog is closed.
 */
package cn.sy233;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

public class RealCardIdDialog extends BaseDialogFragment {
    /**
     * When true, success shows a confirmation dialog that dismisses this one on OK; otherwise
     * success shows a toast and dismisses at once.
     */
    private boolean showResultDialog = false;
    private VerifyCallback callback;
    private EditText nameEdit;
    private EditText idCardEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId(activity, "sy233dialog_real_card_id"), container, false);

        initViews(view);
        setTitleText("实名认证");
        bindViews();

        return view;
    }

    private void bindViews() {
        nameEdit = (EditText) findViewByName("sy233ed_name");
        idCardEdit = (EditText) findViewByName("sy233ed_card_id");

        View commitButton = findViewByName("bt_commit");
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!isChineseChar(source.charAt(i)))
                        return "";
                }
                return null;
            }
        };
        nameEdit.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(10)});
    }

    public void setShowResultDialog(boolean showResultDialog) {
        this.showResultDialog = showResultDialog;
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    /**
     * Accepts the middle dot and characters from several CJK, punctuation and full-width blocks, a
     * wider set than submit's name pattern, so some characters pass the filter but still fail on
     * submit.
     */
    public static boolean isChineseChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (c == '\u00B7' || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS))) {
            return true;
        }
        return false;
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String cardId = idCardEdit.getText().toString().trim();
        // Requires 2 to 10 characters, each a CJK ideograph from U+4E00 to U+9FA5 or the middle
        // dot.
        if (!name.matches("[\u4e00-\u9fa5\u00B7]{2,10}")) {
            showToast("请重输入姓名");
            return;
        }

        if (!isValidIdCard(cardId)) {
            showToast("身份证号格式不正确，请重新输入");
            return;
        }

        showLoading("正在认证...");

        AccountController.getInstance(activity).authenticateRealName(getDialogTag(), name, cardId, "successUpload", "errorUpload");
    }

    /**
     * Accepts two forms. The 18-character form has an 18xx, 19xx or 20xx birth year and ends in a
     * digit or X; the 15-digit form has a two-digit year. Only the 18-character form is
     * checksummed.
     */
    public boolean isValidIdCard(String idCard) {
        if (idCard == null || "".equals(idCard)) {
            return false;
        }
        String regex = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        boolean matches = idCard.matches(regex);
        //判断第18位校验值
        if (matches) {
            if (idCard.length() == 18) {
                char[] charArray = idCard.toCharArray();
                //前十七位加权因子
                int[] idCardWi = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                //这是除以11后，可能产生的11位余数对应的验证码
                String[] idCardY = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
                // Each of the first 17 digits is multiplied by its weight and the products are
                // summed; the sum modulo 11 selects the expected last character. For
                // 12345619900101123 the sum is 240, 240 % 11 = 9 and idCardY[9] is 3, so only
                // 123456199001011233 passes. Lower-case x matches X.
                int sum = 0;
                for (int i = 0; i < idCardWi.length; i++) {
                    int current = Integer.parseInt(String.valueOf(charArray[i]));
                    int count = current * idCardWi[i];
                    sum += count;
                }
                char idCardLast = charArray[17];
                int idCardMod = sum % 11;
                if (idCardY[idCardMod].toUpperCase().equals(String.valueOf(idCardLast).toUpperCase())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return matches;
    }

    @CallbackMethad(id = "successUpload")
    private void onUploadSuccess() {
        // Read before the dialog is dismissed so that its birthday can be passed to the callback.
        UserInfo userInfo = getUserInfo();

        hideLoading();

        if (showResultDialog) {
            DialogHelper.createButtonDialog(activity, "sy233custom_dialog", "认证成功", "如果游戏还提示未实名，请重启一下游戏", "", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            }).show();
        } else {
            showToast("认证成功");
            dismiss();
        }
        if (callback != null) {
            callback.onSuccess(userInfo.birthday, true);
        }
    }

    @CallbackMethad(id = "errorUpload")
    private void onUploadError(int code, String message) {
        // On failure the dialog stays open with the entered values, so the user can retry.
        hideLoading();
        showToast(message);
    }

    @Override
    public void onCloseClicked(boolean isBack) {
        super.onCloseClicked(isBack);
        // Closing reports onCancel to the optional callback.
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public String getDialogTag() {
        return "RealCardIdDialog";
    }

    public interface VerifyCallback {
        void onSuccess(String birthday, boolean valid);

        void onCancel();
    }
}
