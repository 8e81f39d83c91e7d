/*
 * Base for the SDK's dialog fragments: it ties each dialog to a shared DialogStack and to
 * CallbackDispatcher, and provides common view setup, a reference-counted loading indicator, and
 * input helpers. onAttach stores the host activity. onCreate sets the style, registers this
 * instance under getDialogTag() and pushes it on the stack; onDestroy reverses both. A subclass
 * inflates its layout and must call initViews(rootView) before using findViewByName, findViewById2
 * or showLoading, since these all read rootView. That call wires the content width, the window
 * background and the back/close buttons.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.util.regex.Pattern;

public abstract class BaseDialogFragment extends DialogFragment implements BackInterceptDialog.BackPressListener {

    /**
     * Fallback id for the content container, used when no "popu_contentview" view is found in the
     * layout.
     */
    public static final int CONTENT_VIEW_ID = 3333;

    protected View rootView;
    public Activity activity;
    //loading
    protected Dialog loadingDialog;
    /**
     * Raised by showLoading and lowered by hideLoading and by the timeout in dismissRunnable; the
     * loading dialog is dismissed only once it reaches zero or below.
     */
    private int loadingCount = 0;
    protected boolean cancelable = true;
    /**
     * Static and replaced on every onCreate, so all instances post their loading timeouts on the
     * Handler of the most recently created dialog.
     */
    private static Handler sHandler;
    protected PopupWindow popupWindow;
    protected ContextThemeWrapper themeContext;

    //控制模式
    public int mMode = sDefaultMode;
    //默认控制模式 1
    public static int sDefaultMode = 1;
    private ViewGroup contentView;
    private TextView tvTitle,tvSubtitle;
    /**
     * Read in initButtons, so setCloseButtonVisible must be called before initViews(rootView) to
     * take effect.
     */
    private boolean closeButtonVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sHandler = new Handler();
        // activity is already set here because onAttach runs before onCreate, and the style must
        // be set before onCreateDialog builds the window.
        setStyle(DialogFragment.STYLE_NORMAL, ResourceHelper.getStyleId(activity, "hostdialog"));
        CallbackDispatcher.getInstance().register(getDialogTag(), this);
        DialogStack.getInstance().pushDialog(this);
        // Safety timeout that showLoading posts 10 s after showing. It drops the count by one and
        // dismisses a loading dialog that is still open, even if hideLoading never came.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                loadingCount--;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setCancelable(true);
                    loadingDialog.dismiss();
                }
            }
        };
    }

    protected void updateWindowBackground() {
        // The mask colour is applied only while this is the only dialog on the stack, so dialogs
        // stacked above it keep their own background.
        if (getDialog() != null && DialogStack.getInstance().size() == 1) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ThemeResources.maskColor));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the theme set in onCreate; back presses reach shouldInterceptBack through the
        // listener.
        BackInterceptDialog dialog = new BackInterceptDialog(getActivity(), getTheme());
        dialog.setBackListener(this);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        themeContext = new ContextThemeWrapper(activity, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hides the loading dialog when the fragment is hidden but leaves loadingCount unchanged.
        if (hidden) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    public void setCloseButtonVisible(boolean visible){
        this.closeButtonVisible = visible;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters under the same tag used in onCreate, then removes this dialog from the
        // stack; cancelable is passed on for the restore.
        CallbackDispatcher.getInstance().unregister(getDialogTag());
        DialogStack.getInstance().removeAndRestore(this,cancelable);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The dismiss listener fires from onDestroy, not from the dialog's own dismiss event.
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
    }


    /**
     * 设置对话框动画并初始化根布局
     *
     * @param rootView
     */
    public void initViews(View rootView) {
        // getDialog() is null when the fragment is not shown as a dialog, and in that case the
        // window animation step is skipped.
        if (getDialog() != null) {
            java.lang.String dialogStyleId = "";
            int windowAnimation = activity.getResources().getIdentifier(dialogStyleId, "style", activity.getPackageName());
            getDialog().getWindow().setWindowAnimations(windowAnimation);
        }
        this.rootView = rootView;
        // The order matters: rootView must be set before the lookups, and updateLayoutWidth needs
        // contentView, which may still be null if neither id is present.
        contentView = (ViewGroup)findViewById2(ResourceHelper.getViewId(activity,"popu_contentview"));
        if (contentView==null){
            contentView = (ViewGroup) findViewById2(CONTENT_VIEW_ID);
        }
        updateWindowBackground();
        updateLayoutWidth();
        initButtons();
    }

    public void initViewsBase(View rootView) {
        initViews(rootView);
    }

    public View findViewById2(int resId) {
        // Throws NullPointerException if called before initViews(rootView) has set rootView.
        return rootView.findViewById(resId);
    }

    public View findViewById(int resId) {
        return findViewById2(resId);
    }

    public int getResId(String name) {
        return ResourceHelper.getViewId(activity, name);
    }

    public View findViewByName(String name) {
        // Resolves the id from the resource name each time, then searches only within this
        // dialog's root view.
        int id = ResourceHelper.getViewId(activity, name);
        return rootView.findViewById(id);
    }

    @CallbackMethad(id = "onCloseAll")
    private void onCloseAll(Object... data) {
        dismiss();
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            // The OR and AND-NOT touch only the fullscreen bit of the host activity's window flags
            // and leave the other flags as they are.
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attr);
        } else {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
        }
    }

    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void initButtons() {
        android.view.View viewBack = findViewById2(ResourceHelper.getViewId(activity, "back"));
        if (viewBack != null) {
            viewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back notifies the subclass with isBack true and dismisses only this dialog.
                    onCloseClicked(true);
                    dismiss();
                }
            });
        }

        android.view.View viewClose = findViewById2(ResourceHelper.getViewId(activity, "close"));
        if (viewClose != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
            viewClose.setVisibility(closeButtonVisible?View.VISIBLE:View.INVISIBLE);
            viewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close notifies the subclass with isBack false and then clears the whole
                    // DialogStack, not just this dialog.
                    onCloseClicked(false);
                    DialogStack.getInstance().clearAll();
                }
            });
        }

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View view, int keyCode, KeyEvent keyEvent) {
                // Returning false means the root view never consumes key events.
                return false;
            }
        });

    }

    /**
     * 关闭返回按钮全局控制
     */
    public boolean isBackCloseEnabled() {
        return true;
    }

    public void setTitleText(String title) {
        tvTitle = (TextView) findViewById2(ResourceHelper.getViewId(activity, ""));
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    // 用于隐藏加载动画
    public void hideLoading() {
        // The count drops at once, but the dismiss check runs 80 ms later. If showLoading is
        // called in that gap, the count is back at 1 and the dialog stays; for example, show,
        // hide, then show again 20 ms later keeps the indicator on.
        loadingCount--;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingCount <= 0 && loadingDialog != null) {
                    sHandler.removeCallbacks(dismissRunnable);
                    loadingDialog.dismiss();
                }
            }
        }, 80);
    }

    private Runnable dismissRunnable;

    public void showLoading(final String tip) {
        // Counted at once but shown after 80 ms. An existing loading dialog is reused with a new
        // tip and a restarted animation, and each show resets the 10 s timeout.
        loadingCount++;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.createLoadingDialog(activity, tip);
                } else {
                    TextView textView = (TextView) loadingDialog.findViewById(ResourceHelper.getViewId(activity, "tipTextView"));
                    textView.setText(tip);
                    DialogHelper.startLoadingAnimation(loadingDialog, activity);
                }
                loadingDialog.show();
                sHandler.removeCallbacks(dismissRunnable);
                sHandler.postDelayed(dismissRunnable, 10000);
            }
        }, 80);
    }

    public UserInfo getUserInfo() {
        // Reads the account from the AccountController singleton; subclasses that change it must
        // call saveUserInfo to persist the change.
        return AccountController.getInstance(activity).getUserInfo();
    }

    public void saveUserInfo(UserInfo info) {
        AccountController.getInstance(activity).saveUserInfo(info);
    }



    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 根据横竖屏及布局配置计算内容宽度
     */
    public void updateLayoutWidth() {
       if (contentView!=null){
           // An empty click listener makes taps on the content area get consumed by it.
           contentView.setOnClickListener(new View.OnClickListener(){

               @Override
               public void onClick(View v) {
                   //to destory touch
               }


           });
           boolean isHorizontal = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
           int widthDp = 320;
           // Only in landscape with isAdaptiveWidth() true is the width fixed at 320 dp, converted
           // to pixels; otherwise it wraps its content. The params are changed in place, before
           // the first layout pass.
           contentView.getLayoutParams().width = isHorizontal && isAdaptiveWidth() ? DensityUtils.dp2px(activity,widthDp):ViewGroup.LayoutParams.WRAP_CONTENT;
       }
    }

    /**
     * 限制输入：仅允许ASCII字符、不能以空格开头，最长16位；
     * checkFirstLetter为true时首字符必须为字母
     */
    public void setInputFilters(final EditText editText, final boolean checkFirstLetter) {
        if (editText != null) {
            // setFilters replaces any filters already on the field. The custom filter runs first,
            // and LengthFilter then caps the text at 16 characters.
            editText.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    boolean isAscii = Pattern.compile("\\p{ASCII}*").matcher(source).matches();
                    boolean checkSpace = false;
                    // Any inserted chunk that starts with a space is rejected, wherever it lands
                    // in the text, so a typed space is dropped even in the middle of the field.
                    if (!TextUtils.isEmpty(source) && source.charAt(0) == ' ') {
                        checkSpace = true;
                    }
                    if (checkSpace) {
                        showToast("不可输入空格");
                        return "";
                    }
                    // The whole inserted source is checked rather than just start..end; returning
                    // "" drops the entire chunk.
                    if (!isAscii) {
                        showToast("不能输入中文");
                        return "";
                    }
                    if (checkFirstLetter) {
                        // Only the first chunk typed into an empty field is checked. Typing "1"
                        // into an empty field is rejected, while pasting "a1" is accepted because
                        // only 'a' is tested.
                        if (isAscii && !checkSpace && !TextUtils.isEmpty(source) && TextUtils.isEmpty(dest)) {
                            char c = source.charAt(0);
                            if ((c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                                showToast("只能输入字母开头");
                                return "";
                            }
                        }
                    }
                    return source;
                }
            }, new InputFilter.LengthFilter(16)});
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * dialog唯一标示：用于回调与接收消息
     */
    public abstract String getDialogTag();

    @Override
    public boolean shouldInterceptBack() {
        // Runs the subclass close hook with isBack true; returning false leaves the back handling
        // itself to BackInterceptDialog.
        onCloseClicked(true);
        return false;
    }

    /**
     * Hook called from the back button, the close button and the back key; it does nothing by
     * default.
     */
    public void onCloseClicked(boolean isBack) {

    }

    /**
     * 判断横屏时是否按指定宽度显示
     *
     * @return
     */
    public boolean isAdaptiveWidth() {
        // Subclasses return false to keep WRAP_CONTENT width even in landscape.
        return true;
    }

    public void refreshAccountInfo() {
        // Removing the cached "UserInfo" entry first makes the login flow fetch the account again;
        // on failure the SDK logs out and this dialog closes.
        CacheManager.peekInstance().remove("UserInfo");
        SdkMain.getInstance().showLogin(activity, new AccountController.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                onUserInfoRefreshed();
            }

            @Override
            public void onFailure(int error, String msg) {
                SdkMain.getInstance().logout();
                //关闭对话框
                dismiss();
            }
        });
    }

    /**
     * Hook called after refreshAccountInfo succeeds; it does nothing by default.
     */
    public void onUserInfoRefreshed() {
    }

}
