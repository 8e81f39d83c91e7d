package cn.sy233;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes, from how much of the window the view's root still shows.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final int threshold;
    private final List<KeyboardListener> listeners = new ArrayList<>();
    private boolean keyboardShown = false;

    public KeyboardVisibilityDetector(View view, Context context) {
        this.view = view;
        this.threshold = DensityUtils.dpToPx(context, 100);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = view.getRootView().getHeight() - visible.bottom;
        if (!keyboardShown && keyboardHeight > threshold) {
            keyboardShown = true;
            for (KeyboardListener listener : listeners) {
                listener.onKeyboardShown(keyboardHeight);
            }
        } else if (keyboardShown && keyboardHeight <= threshold) {
            keyboardShown = false;
            for (KeyboardListener listener : listeners) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
