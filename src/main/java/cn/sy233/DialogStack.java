/*
 * Tracks open BaseDialogFragment instances in one process-wide LinkedList used as a stack, with
 * the first element as the top. Pushing a dialog can close a stacked one with the same tag
 * together with everything above it. It also hides the previous top after a short delay.
 * removeAndRestore and popUntil show the new top again and call its onResume. Dialogs are matched
 * by getDialogTag(), so two dialogs with equal tags count as the same dialog here.
 */
package cn.sy233;

import android.app.FragmentTransaction;
import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class DialogStack {
    private LinkedList<BaseDialogFragment> dialogStack;

    private Handler handler;

    private static DialogStack instance;

    /**
     * Lazy creation under a lock; the constructor's Handler binds to the Looper of whichever
     * thread calls this first, so that thread must have one.
     */
    public static synchronized DialogStack getInstance() {
        if (instance == null) {
            instance = new DialogStack();
        }
        return instance;
    }

    private DialogStack() {
        dialogStack = new LinkedList<>();
        handler = new Handler();
    }

    public void pushDialog(BaseDialogFragment dialog) {

        // Duplicates are closed only when the current top is in sDefaultMode; otherwise the new
        // dialog is pushed even if its tag is already on the stack.
        if (dialogStack.size() > 0) {
            final BaseDialogFragment top = dialogStack.getFirst();
            if (top.mMode == BaseDialogFragment.sDefaultMode) {
                boolean isExist = false;
                ListIterator<BaseDialogFragment> iterator = dialogStack.listIterator();
                while (iterator.hasNext()) {
                    BaseDialogFragment stacked = iterator.next();
                    if (stacked.getDialogTag().equals(dialog.getDialogTag())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    // 从栈顶开始关闭，直到关闭同名对话框为止
                    ListIterator<BaseDialogFragment> removeIter = dialogStack.listIterator();
                    while (removeIter.hasNext()) {
                        BaseDialogFragment stacked = removeIter.next();
                        if (stacked.getDialogTag().equals(dialog.getDialogTag())) {
                            isExist = true;
                        } else {
                            isExist = false;
                        }
                        stacked.dismiss();
                        removeIter.remove();
                        if (isExist) {
                            break;
                        }
                    }
                }
            }
            // The hide runs 180 ms later and is skipped if top has no FragmentManager by then;
            // commitAllowingStateLoss lets it commit even after state has been saved.
            if (top.isBackCloseEnabled()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (top.getFragmentManager() != null) {
                            FragmentTransaction transaction = top.getFragmentManager().beginTransaction();
                            transaction.hide(top);
                            transaction.commitAllowingStateLoss();
                        }
                    }


                }, 180);
            }

        }
        // LinkedList.push inserts at the front, which is the end getFirst reads.
        dialogStack.push(dialog);
    }

    /**
     * 移除对话框
     *
     * @param dialog 移除的对话框
     */
    public void removeAndRestore(BaseDialogFragment dialog, boolean restore) {
        // A dialog not on the stack is ignored, but the restore step still runs.
        if (dialogStack.contains(dialog)) {
            dialogStack.remove(dialog);
        }
        if (dialogStack.size() > 0) {
            if (restore) {
                final BaseDialogFragment top = dialogStack.getFirst();
                if (top.isBackCloseEnabled()) {
                    FragmentTransaction transaction = top.getFragmentManager().beginTransaction();
                    transaction.show(top);
                    transaction.commitAllowingStateLoss();
                    top.updateWindowBackground();
                    // onResume is called by hand because showing a hidden fragment does not run
                    // it.
                    top.onResume();
                }
            }
        }
    }

    /**
     * Walks from the top, dismissing each dialog until the first one whose tag equals name; that
     * one stays and is shown again, and with no match the stack ends up empty.
     */
    public void popUntil(String name) {
        ListIterator<BaseDialogFragment> iterator = dialogStack.listIterator();
        while (iterator.hasNext()) {
            BaseDialogFragment dialog = iterator.next();
            if (!dialog.getDialogTag().equals(name)) {
                iterator.remove();
                dialog.cancelable = false;
                dialog.dismiss();
            } else {
                if (dialog.isBackCloseEnabled()) {
                    FragmentTransaction transaction = dialog.getFragmentManager().beginTransaction();
                    transaction.show(dialog);
                    transaction.commitAllowingStateLoss();
                    dialog.updateWindowBackground();
                    dialog.onResume();
                }
                break;
            }
        }
    }

    public void removeDialog(BaseDialogFragment dialog) {
        dialogStack.remove(dialog);
    }

    public int size() {
        return dialogStack.size();
    }

    public void clearAll() {
        // The stack is cleared first and the dismiss loop runs over a copy, so changes made to
        // dialogStack during a dismiss cannot disturb the loop.
        LinkedList<BaseDialogFragment> stack = new LinkedList<>(dialogStack);
        dialogStack.clear();
        Iterator<BaseDialogFragment> iterator = stack.iterator();
        while (iterator.hasNext()) {
            BaseDialogFragment dialog = iterator.next();
            dialog.dismiss();
        }
        stack.clear();
    }

}
