// Stand-in for the refresh listener of the jwenfeng PullToRefresh library (its BaseRefreshListener), which the SDK uses unqualified from cn.sy233.
package cn.sy233;

public interface PullRefreshListener {
    void onRefresh();

    void onLoadMore();
}
