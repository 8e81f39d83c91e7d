/*
 * Dialog whose back-key handling can be vetoed: a listener set through setBackListener is asked on
 * each back press. The dialog runs the default Dialog back handling only when no listener is set
 * or the listener returns false.
 */
package cn.sy233;

import android.app.Dialog;
import android.content.Context;

public class BackInterceptDialog extends Dialog {
    private BackPressListener backListener;

    public BackInterceptDialog(Context context) {
        super(context);
    }

    public BackInterceptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BackInterceptDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setBackListener(BackPressListener listener) {
        backListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            // A listener that returns true consumes the press, so the dialog stays as it is.
            if (!backListener.shouldInterceptBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public interface BackPressListener {
        boolean shouldInterceptBack();
    }
}
