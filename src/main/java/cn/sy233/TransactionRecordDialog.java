/*
 * Shows the user's transaction history as a paged, pull-to-refresh list inside a MessagePopupView.
 * initViews wires refresh and load-more, binds an empty list to the adapter, and starts loading
 * page 1 at once. Pages of 10 come from AccountController.queryTransactions, and the "getSuccess"
 * and "getError" callbacks merge the results, roll back pageIndex when a request fails or returns
 * nothing, and update the refresh layout. Tapping a row opens TransactionDetailDialog for that
 * record.
 */
package cn.sy233;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sy233.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import cn.sy233.sdk.callback.CallbackMethad;
import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import cn.sy233.sdk.usercenter.model.TransactionRecordParse;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecordDialog extends BaseDialogFragment implements
        AdapterView.OnItemClickListener {
    private ListView listView;
    private TransactionRecordAdapter adapter;
    /**
     * Shared with the adapter; it is only modified in place, so the adapter always sees the
     * current rows.
     */
    private List<TransactionRecordModel> transactionRecords;

    PullToRefreshLayout refreshLayout;
    private boolean clearOnLoad = false;
    /**
     * Each request asks for 10 records.
     */
    protected int pageSize = 10;
    protected int pageIndex = 1;
    /**
     * Page reached before a refresh, restored if that refresh fails.
     */
    private int lastPageIndex = 1;
    /**
     * Only one request runs at a time; both result callbacks reset this flag.
     */
    boolean loading = false;
    private View popupView;

    public TransactionRecordDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        popupView = new MessagePopupView(inflater.getContext());
        initViews(popupView);
        initViews(inflater.getContext());
        return popupView;
    }

    public void initViews(Context context) {
        listView = (ListView) findViewById2(MessagePopupView.PopupIds.listViewId);
        refreshLayout = (PullToRefreshLayout) findViewById2(MessagePopupView.PopupIds.refreshLayoutId);
        refreshLayout.setRefreshListener(new PullRefreshListener() {

            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    // Remembers the current page before resetting to 1: with 4 pages loaded, a
                    // refresh requests page 1 and keeps 4, so a failed refresh restores 4 and the
                    // next load-more asks for 5.
                    lastPageIndex = pageIndex;
                    pageIndex = 1;
                    loadTransactions();
                    clearOnLoad = true;
                }
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    loading = true;
                    clearOnLoad = false;
                    // The page is incremented before the request; the callbacks step it back if
                    // the page fails or comes back empty.
                    pageIndex++;
                    loadTransactions();
                }
            }
        });

        transactionRecords = new ArrayList<TransactionRecordModel>();
        adapter = new TransactionRecordAdapter(context, transactionRecords);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The first load runs at once with clearOnLoad false, which is harmless because the list
        // starts empty.
        loadTransactions();
        showLoading("加载数据中...");
    }

    @Override
    public String getDialogTag() {
        return "RecordDialog";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // With no header row, the position indexes the record list directly.
        TransactionDetailDialog
                .newInstance(transactionRecords.get(position))
                .show(getFragmentManager(), "TransactionDetailDialog");
    }

    private void loadTransactions() {
        AccountController.getInstance(activity).queryTransactions(getDialogTag(),
                pageSize, pageIndex, "getSuccess", "getError"
        );
    }

    @CallbackMethad(id = "getSuccess")
    private void onLoadSuccess(TransactionRecordParse parser) {
        loading = false;
        hideLoading();
        refreshLayout.c();

        // A non-empty page replaces the list on refresh or is appended otherwise, and the rows
        // slide in from the right over 300 ms.
        if (parser.itemList != null && parser.itemList.size() > 0) {
            if (clearOnLoad) {
                transactionRecords.clear();
            }
            transactionRecords.addAll(parser.itemList);

            TranslateAnimation ta = new TranslateAnimation(
                    listView.getWidth(), 0, 0, 0);
            ta.setDuration(300);
            LayoutAnimationController lac = new LayoutAnimationController(ta, 0.3f);
            lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
            listView.setLayoutAnimation(lac);

            adapter.notifyDataSetChanged();
        } else {
            // An empty refresh clears the old rows, while an empty load-more steps the page back:
            // an empty page 3 leaves pageIndex at 2, so the next load-more asks for 3 again.
            if (clearOnLoad) {
                transactionRecords.clear();
                adapter.notifyDataSetChanged();
            } else if (pageIndex > 1) {
                pageIndex--;
            }
            // Nothing to show puts the refresh layout in state 2; with rows already shown, a "no
            // more" toast appears instead.
            if (this.transactionRecords.size() == 0) {
                refreshLayout.a(2);

            } else if (parser.itemList == null || parser.itemList.size() == 0) {
                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
            }
        }
        DebugLog.error("getSuccess");
    }

    @CallbackMethad(id = "getError")
    private void onLoadError(Object... args) {
        loading = false;
        hideLoading();
        refreshLayout.c();
        // A failed refresh restores the page saved before it, and a failed load-more steps back
        // one page, so later load-more calls continue from the last page that loaded.
        if (clearOnLoad) {
            pageIndex = lastPageIndex;
        } else if (pageIndex > 1) {
            pageIndex--;
        }

        if (this.transactionRecords.size() == 0) {
            refreshLayout.a(3);
            View retry = refreshLayout
                    .b(3);
            retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Retry restarts from page 1, hides the retry view and shows the loading
                    // indicator until a callback hides it.
                    pageIndex = 1;
                    loadTransactions();
                    view.setVisibility(View.GONE);
                    showLoading("加载数据中...");
                }
            });
        }
        // The second callback argument is shown as the error text.
        showToast(args[1].toString());
    }

}
