/*
 * Full-screen popup that adjusts and starts or stops the speed held by SpeedManager. The
 * constructor inflates the layout and registers this object with CallbackDispatcher under
 * "SpeedPopup". It then loads the cached SpeedModel, or a new default one, hands it to the manager
 * and binds the buttons. show attaches the dismiss listener, and onDismiss removes the
 * registration. A config update that disables the feature or falls in a blocked period closes the
 * popup.
 */
package cn.sy233;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.SpeedManager;
import cn.sy233.sdk.usercenter.model.SpeedModel;

public class SpeedPopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    public static final String TAG = "SpeedPopup";
    public static final String CONFIG_KEY = "speedConfig";
    private Button subButton;
    private Button addButton;
    private TextView speedText;
    private Button stopButton;
    private View contentView;
    private PopupWindow popupWindow;
    private SpeedModel speedModel;
    private SpeedManager speedManager;
    private Context context;

    public SpeedPopup(Context context) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "sy233_dialog_speed"), null, false);
        // Registered so onConfigUpdate can receive "configUpdate". The registration is removed
        // only in onDismiss, which is wired up in show.
        CallbackDispatcher.getInstance().register("SpeedPopup", this);
        // When nothing is cached under CONFIG_KEY, a fresh SpeedModel is used, and the manager
        // works with that object.
        this.speedModel = (SpeedModel) CacheManager.peekInstance().getOrDefault(CONFIG_KEY, new SpeedModel());
        this.speedManager = SpeedManager.getInstance(context);
        this.speedManager.setSpeedModel(this.speedModel);
        bindViews();
        // MATCH_PARENT for both width and height; the last argument makes the popup
        // focusable.
        this.popupWindow = new PopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Translucent black backdrop that covers the whole screen behind the controls.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B4000000")));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
    }

    /**
     * The dismiss listener is attached only here. A dismiss that happens before show therefore
     * never unregisters from the dispatcher.
     */
    public void show(View root) {
        this.popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        this.popupWindow.setOnDismissListener(this);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    /**
     * The dispatcher calls this by id. A disabled model only closes the popup and leaves any
     * running speed alone. An enabled model inside a blocked time shows that period, stops the
     * speed, resets the icon and closes.
     */
    @CallbackMethad(id = "configUpdate")
    private void onConfigUpdate(SpeedModel newModel) {
        if (!newModel.isEnable) {
            this.popupWindow.dismiss();
        } else {
            SpeedModel.DisableTime disableTime = newModel.isDisable();
            if (disableTime != null) {
                Toast.makeText(this.context, newModel.getDisableTime(disableTime) + "时段禁止加速", Toast.LENGTH_SHORT).show();
                this.speedManager.stopSpeed();
                updateToggleButton();
                this.popupWindow.dismiss();
            }
        }
    }

    private void bindViews() {
        this.subButton = (Button) this.contentView.findViewById(ResourceHelper.getViewId(this.context, "sy233_bt_sub"));
        this.addButton = (Button) this.contentView.findViewById(ResourceHelper.getViewId(this.context, "sy233_bt_add"));
        this.stopButton = (Button) this.contentView.findViewById(ResourceHelper.getViewId(this.context, "sy233_bt_stop"));
        this.speedText = (TextView) this.contentView.findViewById(ResourceHelper.getViewId(this.context, "sy233_tv_speed"));
        // A tap on the backdrop, which is the content root, closes the popup. The buttons handle
        // their own clicks.
        this.contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SpeedPopup.this.popupWindow.dismiss();
            }
        });
        this.addButton.setOnClickListener(this);
        this.subButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.speedText.setText("x" + this.speedManager.getSpeed());
        updateToggleButton();
    }

    private void updateToggleButton() {
        // The toggle shows the pause icon while speeding up and the start icon otherwise, so it
        // must be refreshed after each start or stop.
        this.stopButton.setBackgroundResource(ResourceHelper.getMipmapId(this.context, this.speedManager.isAccelerating() ? "sy233_pause" : "sy233_start"));
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getViewId(this.context, "sy233_bt_sub")) {
            changeSpeed(false);
        } else if (id == ResourceHelper.getViewId(this.context, "sy233_bt_add")) {
            changeSpeed(true);
        } else if (id == ResourceHelper.getViewId(this.context, "sy233_bt_stop")) {
            if (this.speedManager.isAccelerating()) {
                this.speedManager.stopSpeed();
            } else {
                this.speedManager.startSpeed();
            }
            updateToggleButton();
        }
    }

    /**
     * The new speed is kept between 0 and MAX_SPEED. For example, current MAX_SPEED - 1 plus one
     * gives MAX_SPEED, and current 1 minus one gives 0. Only the value and label change, not the
     * running state.
     */
    private void changeSpeed(boolean increase) {
        int current = this.speedManager.getSpeed();
        int newSpeed;
        if (increase) {
            newSpeed = current + 1;
            if (newSpeed >= SpeedManager.MAX_SPEED) {
                newSpeed = SpeedManager.MAX_SPEED;
            }
        } else {
            newSpeed = current - 1;
            if (newSpeed <= 0) {
                newSpeed = 0;
            }
        }
        this.speedManager.setSpeed(newSpeed);
        this.speedText.setText("x" + String.valueOf(newSpeed));
    }

    public void onDismiss() {
        CallbackDispatcher.getInstance().unregister("SpeedPopup");
    }
}
