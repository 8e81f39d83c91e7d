/*
 * Builds Android dialogs whose layouts, views, styles and animations ResourceHelper looks up by
 * name: a loading dialog with a spinning image, a two-button prompt and a password entry limited
 * to six digits. Each builder inflates its layout and hides the title, message or cancel view when
 * that text is empty. It wires the buttons to report TYPE_CANCEL or TYPE_CONFIRM to the caller's
 * listener and returns the dialog without showing it. startLoadingAnimation restarts the spinner
 * on a dialog that is already built.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogHelper {

    /**
     * res must be a string resource id; it is turned into text and passed to the String overload.
     */
    public static Dialog createLoadingDialog(final Context context, int res) {
        return createLoadingDialog(context, context.getString(res));
    }

    /**
     * Calls setCancelable(false), so back press leaves this dialog open and the caller must
     * dismiss it. The content set on the dialog is the view found by dialog_view, not the inflated
     * root.
     */
    public static Dialog createLoadingDialog(final Context context, String msg) {

        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, 0);

        View v = LayoutInflater.from(themedContext)
                .inflate(ResourceHelper.getLayoutId(context, "sy233loading_dialog"), null);

        LinearLayout layout = (LinearLayout) v.findViewById(ResourceHelper.getViewId(context, "dialog_view"));

        TextView tipTextView = (TextView) v.findViewById(ResourceHelper.getViewId(context, "tipTextView"));

        // A null or empty message hides the tip text, so only the spinning image shows.
        if (TextUtils.isEmpty(msg)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(msg);
        }

        final Dialog loadingDialog = new Dialog(themedContext,
                ResourceHelper.getStyleId(context, "sy233loading_dialog"));

        ImageView imageView = (ImageView) v.findViewById(ResourceHelper.getViewId(context, "img"));

        Animation loadingAnimation = AnimationUtils.loadAnimation(context,
                ResourceHelper.getAnimId(context, "sy233loading_animation"));

        // The animation starts while the dialog is built, before it is shown;
        // startLoadingAnimation can start it again later.
        imageView.startAnimation(loadingAnimation);

        loadingDialog.setCancelable(false);

        loadingDialog.setContentView(layout,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        return loadingDialog;

    }

    /**
     * Gets the EditText itself rather than its text, so the caller can read, check or clear the
     * input; type is TYPE_CONFIRM or TYPE_CANCEL.
     */
    public interface PasswordInputListener {
        void onInput(EditText password, int type);
    }

    /**
     * Passed as the which argument of DialogInterface.OnClickListener in createButtonDialog and as
     * the type argument of PasswordInputListener.
     */
    public final static int TYPE_CONFIRM = 0;
    public final static int TYPE_CANCEL = 1;

    /**
     * The dialog must contain a view with id img, as one from createLoadingDialog does. Each call
     * loads a fresh animation instance and starts it.
     */
    public static void startLoadingAnimation(Dialog dialog, Context context) {
        ImageView imageView = (ImageView) dialog.findViewById(ResourceHelper.getViewId(context, "img"));
        Animation loadingAnimation = AnimationUtils.loadAnimation(context,
                ResourceHelper.getAnimId(context, "sy233loading_animation"));
        imageView.startAnimation(loadingAnimation);
    }

    /**
     * Passes an empty message, so the message view is hidden and only the title and buttons show.
     */
    public static Dialog createCustomDialog(final Context context, CharSequence title, String cancel, String ok,
            final DialogInterface.OnClickListener listener) {
        return createButtonDialog(context, "sy233custom_dialog", title, "", cancel, ok, listener);
    }

    public static Dialog createOperatorDialog(final Context context, CharSequence title, String cancel, String ok,
            final DialogInterface.OnClickListener listener) {
        return createButtonDialog(context, "sy233dialog_operator", title, "", cancel, ok, listener);
    }

    /**
     * layoutName must name a layout that holds tiptitle, tipTextView, bt_cancel and bt_ok. An
     * empty cancel label removes the cancel button, but the OK button is always shown. Each button
     * dismisses the dialog before calling the listener, and the listener may be null.
     */
    public static Dialog createButtonDialog(final Context context, String layoutName, CharSequence title, String msg,
            String cancel, String ok, final DialogInterface.OnClickListener listener) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, 0);

        View v = LayoutInflater.from(themedContext).inflate(ResourceHelper.getLayoutId(context, layoutName),
                null);

        TextView tipTitleTextView = (TextView) v.findViewById(ResourceHelper.getViewId(context, "tiptitle"));
        if (!TextUtils.isEmpty(title)) {
            tipTitleTextView.setText(title);
            tipTitleTextView.setVisibility(View.VISIBLE);
        } else {
            tipTitleTextView.setVisibility(View.GONE);
        }


        TextView tipTextView = (TextView) v.findViewById(ResourceHelper.getViewId(context, "tipTextView"));

        if (!TextUtils.isEmpty(msg)) {
            tipTextView.setText(msg);
            tipTextView.setVisibility(View.VISIBLE);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
        // Built from the plain context with the style named sy233loading_dialog, the same style
        // name the other builders use.
        final Dialog dialog = new Dialog(context,
                ResourceHelper.getStyleId(context, "sy233loading_dialog"));

        TextView cancelButton = (TextView) v.findViewById(ResourceHelper.getViewId(context, "bt_cancel"));

        if (TextUtils.isEmpty(cancel)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onClick(dialog, TYPE_CANCEL);
                }
            });
        }

        TextView okButton = (TextView) v.findViewById(ResourceHelper.getViewId(context, "bt_ok"));
        okButton.setText(ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (listener != null)
                    listener.onClick(dialog, TYPE_CONFIRM);
            }
        });

        // Cancelable, so back press closes the dialog without calling the listener with either
        // type.
        dialog.setCancelable(true);

        dialog.setContentView(v,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * Unlike createButtonDialog, OK does not dismiss; the listener gets the EditText and must
     * dismiss the dialog itself. Cancel dismisses first and then reports TYPE_CANCEL.
     */
    public static Dialog createPasswordDialog(final Context context, String title, String cancel, String ok,
            final PasswordInputListener listener) {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, 0);

        View v = LayoutInflater.from(themedContext).inflate(ResourceHelper.getLayoutId(context, "sy233dialog_pwd"),
                null);

        final CheckBox showPwdBox = (CheckBox) v.findViewById(
                ResourceHelper.getViewId(context, "ib_pwd_show"));
        final EditText pwdEdit = (EditText) v.findViewById(
                ResourceHelper.getViewId(context, "ed_pwd"));
        pwdEdit.setHint("请输入6位数字支付密码");
        // The filters run in order: the digit check first, then LengthFilter(6). Pasting "12a"
        // fails the check for the whole inserted text, so a toast appears and nothing is inserted.
        // Typing "7" after six digits passes the check, and the length filter then drops it.
        pwdEdit.setFilters(new InputFilter[] {
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start,
                            int end, Spanned dest, int dstart, int dend) {
                        // \p{Digit}* also matches an empty source, so deletions pass through this
                        // filter.
                        Pattern p = Pattern.compile("\\p{Digit}*");
                        Matcher m = p.matcher(source);
                        if (!m.matches()) {
                            Toast.makeText(context, "只能输入数字", Toast.LENGTH_SHORT).show();
                            return "";
                        }
                        return source;
                    }
                },
                new InputFilter.LengthFilter(6)
        });
        showPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type can move the cursor, so both branches move it back
                    // to the end of the text.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEdit.setSelection(pwdEdit.getEditableText().length());
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEdit.setSelection(pwdEdit.getEditableText().length());
                }
            }
        });
        // toggle once so the listener applies the hidden password input type
        showPwdBox.setChecked(true);
        showPwdBox.setChecked(false);

        final Dialog dialog = new Dialog(context,
                ResourceHelper.getStyleId(context, "sy233loading_dialog"));

        TextView cancelButton = (TextView) v.findViewById(ResourceHelper.getViewId(context, "bt_cancel"));
        TextView tipTitleTextView = (TextView) v.findViewById(ResourceHelper.getViewId(context, "tiptitle"));
        if (!TextUtils.isEmpty(title)) {
            tipTitleTextView.setText(title);
            tipTitleTextView.setVisibility(View.VISIBLE);
        } else {
            tipTitleTextView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    if (listener != null)
                        listener.onInput(pwdEdit, TYPE_CANCEL);
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        TextView okButton = (TextView) v.findViewById(ResourceHelper.getViewId(context, "bt_ok"));
        okButton.setText(ok);
        // No dismiss here; the dialog stays open until the listener closes it, so a wrong password
        // can be retried.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onInput(pwdEdit, TYPE_CONFIRM);
            }
        });

        // Back press does not close it. If the cancel label is empty, no button dismisses it, and
        // only the listener or other code can.
        dialog.setCancelable(false);

        dialog.setContentView(v,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return dialog;

    }
}
