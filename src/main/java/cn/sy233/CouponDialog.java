/*
 * Shows coupons in three swipeable tabs, with one CouponListController for each of the page
 * indexes 0 to 2. Each controller can report an item count through onCouponCountChanged. setCount
 * then appends the count to that page's tab title and calls tabStrip.a(). The inner PagerAdapter
 * creates and releases the page views, asking each controller to prepare its view before adding
 * it.
 */
package cn.sy233;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sy233.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog extends BaseDialogFragment implements CouponListController.CouponCountListener {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<CouponListController> couponPages;
    /**
     * baseTitles never changes, so each new count replaces the old suffix instead of stacking on
     * it; pageTitles is what the tabs show.
     */
    private String[] baseTitles = new String[]{"未使用", "已使用", "已过期"};
    private String[] pageTitles = new String[]{"未使用", "已使用", "已过期"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233coupon_popu"), null);
        couponPages = new ArrayList<>();
        // The order of these pages fixes the tab order and the index into both title arrays.
        couponPages.add(new CouponListController(activity, inflater, 0, this));
        couponPages.add(new CouponListController(activity, inflater, 1, this));
        couponPages.add(new CouponListController(activity, inflater, 2, this));
        initViews(view);
        setTitleText("优惠券");
        viewPager = (ViewPager) findViewByName("viewpager");
        tabStrip = (PagerSlidingTabStrip) findViewByName("pagertab_strip");
        setupPager();
        // With three pages a limit of 3 keeps every page attached, so swiping does not trigger
        // destroyItem and release.
        viewPager.setOffscreenPageLimit(3);

        return view;
    }

    public void setCount(int page, int count) {
        // For example setCount(1, 4) sets the second title to baseTitles[1] followed by (4).
        pageTitles[page] = baseTitles[page] + "(" + count +")";
        tabStrip.a();

    }

    private void setupPager() {
        viewPager.setAdapter(new CouponPagerAdapter());
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCouponCountChanged(int page, int count) {
       setCount(page, count);
    }

    class CouponPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return couponPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // prepareView runs before getView; that view is both added to the container and
            // returned as the page key.
            couponPages.get(position).prepareView(container);
            container.addView(couponPages.get(position).getView());
            return couponPages.get(position).getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // release runs before the view is taken out of the container.
            couponPages.get(position).release();
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            // instantiateItem returns the view itself as the key, so an identity check is enough.
            return view == o;
        }
    }

    @Override
    public String getDialogTag() {
        return "CouponDialog";
    }
}
