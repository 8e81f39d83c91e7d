/*
 * Base for the SDK's fragments: keeps the attached activity, finds views in the root view by
 * resource name through ResourceHelper, and shows toasts and a reusable loading dialog. onAttach
 * must run before any helper that uses activity, and setRootView must run before the find methods.
 * On destroy it unregisters a tag from CallbackDispatcher and dismisses the loading dialog.
 */
package cn.sy233;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public abstract class BaseFragment  extends  Fragment implements BackInterceptDialog.BackPressListener{



    public  static  final  int REQUEST_CODE = 3333;
    public Dialog loadingDialog;
    protected Activity activity;
    protected PopupWindow popupWindow;
    private TextView titleText;
    private TextView messageText;
    private ViewGroup container;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallbackDispatcher.getInstance().unregister("BaseDialogFragment");

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    protected View rootView;

    public void setRootView(View view) {
        rootView = view;
    }

    public View findViewInRoot(int id) {
        return rootView.findViewById(id);
    }

    public int getResIdByName(String resName) {
        return ResourceHelper.getViewId(activity, resName);
    }

    public View findViewByName(String resName) {
        return rootView.findViewById(ResourceHelper.getViewId(activity, resName));
    }

    public   void showToast(String msg){
        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
    }



    /**
     * The first call creates the dialog with the message. Later calls reuse it: they set the
     * message on its tipTextView and restart the animation before showing it again.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(activity,msg);
        }else{
            TextView tipTextView= loadingDialog.findViewById(ResourceHelper.getViewId(activity, "tipTextView"));
            tipTextView.setText(msg);
            DialogHelper.startLoadingAnimation(loadingDialog,activity);
        }
        loadingDialog.show();
    }

    @Override
    public boolean shouldInterceptBack() {
        onBackPressedHook();
        return false;
    }

    public abstract String getDialogTag();

    public void onBackPressedHook() {
    }
}
