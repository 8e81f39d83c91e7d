/*
 * Displays one BulletinModel passed through the fragment arguments. onCreateView inflates the
 * layout, reads the model back and hands it to bindData, which fills the title and content, counts
 * one more showing and writes the model into CacheManager. Tapping the close view dismisses the
 * dialog.
 */
package cn.sy233;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.BulletinModel;

/**
 * 公告的dialog
 */
public class BulletinDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String ARG_KEY = "data1";

    /**
     * The model must be Serializable to go into the arguments Bundle.
     */
    public static BulletinDialog newInstance(BulletinModel model) {
        BulletinDialog fragment = new BulletinDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY, model);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView contentText;
    /**
     * 标题栏
     */
    private TextView titleView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View v = inflater.inflate(ResourceHelper.getLayoutId(context, "sy233dialog_bulletin"), null);
        initViews(v);

        BulletinModel model = (BulletinModel) getArguments().getSerializable(ARG_KEY);

        bindData(model);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindData(BulletinModel model) {
        findViewByName("sy233tv_close").setOnClickListener(this);
        contentText = (TextView) findViewByName("sy233tv_content");
        titleView = (TextView) findViewByName("sy233tv_title");

        // With a null model the text views stay empty and nothing is cached.
        if (model != null) {
            titleView.setText(model.newsName);
            contentText.setText(model.newsContents);
            // showCount is raised before caching, so the cache holds the new count; a model shown
            // twice before is stored with showCount 3.
            model.showCount++;
            // The cache key is ARG_KEY, the same string used for the Bundle entry.
            CacheManager.peekInstance().put(ARG_KEY, model);
        }
    }

    /**
     * Only the close view has this listener, so any click here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public String getDialogTag() {
        return "BulletinDialog";
    }
}
