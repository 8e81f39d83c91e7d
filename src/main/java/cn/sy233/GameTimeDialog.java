/*
 * Shows a modal notice about play-time limits and ends the app when its confirm button is pressed.
 * The type and an optional message arrive as fragment arguments and are read in onCreate.
 * onCreateView then inflates the layout and fills the text. Each of the three type constants has
 * its own built-in notice, which a supplied message replaces.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class GameTimeDialog extends BaseDialogFragment implements View.OnClickListener {
    /** 宵禁时段 */
    public static final int TYPE_NIGHT_CURFEW = 1;
    /** 日累计限时 */
    public static final int TYPE_DAILY_LIMIT = 2;
    /** 15天内累计限时 */
    public static final int TYPE_PLAY_TIME_WARNING = 3;

    public static final String KEY_TYPE = "data1";
    public static final String KEY_CONTENT = "data2";
    
    private int type;
    private String content;
    private TextView contentText;

    /**
     * Type goes under KEY_TYPE and the optional message under KEY_CONTENT. onCreate reads both
     * back, so create the dialog through this method.
     */
    public static GameTimeDialog newInstance(int type, String content) {
        GameTimeDialog f = new GameTimeDialog();
        Bundle b = new Bundle();
        b.putInt(KEY_TYPE, type);
        b.putString(KEY_CONTENT, content);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing KEY_TYPE reads as 0. That matches none of the three type constants, so it
        // falls into bindContent's default branch.
        type = getArguments().getInt(KEY_TYPE);
        content = getArguments().getString(KEY_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233dialog_game_time"), null);
        initViews(view);
        // bindContent finds its views by name, so it runs only after the inflated view has been
        // handed to initViews.
        bindContent();
        DialogStack.getInstance().removeDialog(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindContent() {
        findViewByName("sy233_bt_confirm").setOnClickListener(this);
        contentText = (TextView) findViewByName("sy233tv_content");
        // For the three known types, only a null content selects the built-in text, and any
        // non-null content, even an empty one, replaces it. For example, type 2 with content null
        // shows the daily-limit notice, while type 2 with "" shows blank text.
        switch (type) {
            case TYPE_NIGHT_CURFEW:
                contentText.setText(content == null ? "【健康提示】22:00-8:00为游戏禁玩时间" : content);
                break;
            case TYPE_DAILY_LIMIT:
                contentText.setText(content == null ? "【健康提示】您今日累计游戏时间已经超过1.5小时，根据健康系统规则，您今日将无法登录游戏。请合理安排游戏时间，劳逸结合。点击“确定”即可退出游戏" : content);
                break;
            case TYPE_PLAY_TIME_WARNING:
                contentText.setText(content == null ? "【健康提示】您15天内累计游戏时间已经超过30分钟，根据健康系统规则，您今日将无法登录游戏。请合理安排游戏时间，劳逸结合。点击“确定”即可退出游戏" : content);
                break;
            default:
                // For an unknown type, the layout's own text stays unless content is non-empty.
                if (!TextUtils.isEmpty(content)) {
                    contentText.setText(content);
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Confirming goes beyond closing the dialog: it finishes the host activity and then ends
        // the whole process with exit code 0.
        dismiss();
        getActivity().finish();
        System.exit(0);
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    public String getDialogTag() {
        return "BulletinDialog";
    }
}
