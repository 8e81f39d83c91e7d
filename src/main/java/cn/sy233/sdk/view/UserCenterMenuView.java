/*
 * Builds a grid of user-center menu entries, four per row, from four built-in entries plus extra
 * entries that are passed in or restored from CacheManager. setMenus rebuilds the list, persists
 * it, sorts it by each item's sort value and lays out the rows. Each cell stores its list index as
 * a tag so onClick can find its item. A click clears the item's new flag, updates the grid dots
 * and the floating-button dot, persists the list, then notifies the listener.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sy233.CacheManager;
import cn.sy233.CallbackDispatcher;
import cn.sy233.DensityUtils;
import cn.sy233.ResourceHelper;
import cn.sy233.TaskExecutor;
import cn.sy233.ThemeResources;
import cn.sy233.ViewFactory;
import cn.sy233.sdk.usercenter.model.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UserCenterMenuView extends LinearLayout implements View.OnClickListener {
    public static final int menuIdInformation = 1;
    public static final int menuIdWallet = 2;
    public static final int menuIdGift = 3;
    public static final int menuIdSettings = 4;
    public static final int menuIdExtra = 5;
    public static final String informMenuKey = "inform_menuKey";
    public float iconSize = 43;
    public float itemSpacing = 15;

    public float labelSpacing = 15;
    boolean editing = false;
    private static final AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * Items in display order once sorted; cell tags index into this list, so it is replaced only
     * through setMenus, which rebuilds the views to match.
     */
    private List<MenuItem> menuItems;
    /**
     * Built-in entries keyed by their fixed ids 1 to 4; rebuilt on every setMenus call.
     */
    private Map<Integer,MenuItem> menuItemsById;
    /**
     * Cache key for the whole persisted list; informMenuKey separately caches a replacement
     * information entry.
     */
    private final String saveKey="menuKey";
    private OnMenuItemClickListener  menuClickListener;
    public UserCenterMenuView(Context context) {
        this(context,null);
    }

    public UserCenterMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Passing null restores the saved menu, or the built-in entries if nothing is saved.
        setMenus(null);
    }

    public void setOnMenuClick(OnMenuItemClickListener listener){
        menuClickListener=listener;
    }
    public void setMenus(List<MenuItem> items){
        // Old rows are cleared first, because layoutMenuRows only adds views.
        removeAllViews();
        menuItemsById=new HashMap<>();
        menuItems=new ArrayList();
        //默认菜单 1-4: 资讯,钱包,礼包,设置
        menuItemsById.put(menuIdInformation,CacheManager.peekInstance().getOrDefault(informMenuKey,new MenuItem("资讯","",true,"sy233_information","",menuIdInformation,0,false)));
        menuItemsById.put(menuIdWallet,new MenuItem("钱包","",true,"sy233wallet","",menuIdWallet,1,false));
        menuItemsById.put(menuIdGift,new MenuItem("礼包","",true,"sy233_gift","",menuIdGift,2,false));
        menuItemsById.put(menuIdSettings,new MenuItem("设置","",true,"sy233_setting","",menuIdSettings,10,false));

        // Null means restore: use the saved list, or the built-in entries when the saved list is
        // missing or empty.
        if (items==null){
            items=getSaveMenus();
            if (items==null|| items.size()==0){
                items=new ArrayList<>();
                for (Integer id:menuItemsById.keySet()){
                    items.add(menuItemsById.get(id));
                }
            }
        }
        //默认菜单加上非默认菜单
        for (Map.Entry<Integer, MenuItem> entry :
                menuItemsById.entrySet()) {
            // Built-ins always come from menuItemsById, so input items with isorgmenu true are
            // dropped and only extra entries are appended after them.
            menuItems.add(entry.getValue());
        }
        for (MenuItem item:items) {
            if (!item.isorgmenu)menuItems.add(item);
        }
        // Saved before sorting, so the cached order is built-ins first, then extras in input
        // order; the next setMenus sorts them again.
        saveMenus();//初始化保存
        Collections.sort(menuItems,new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MenuItem menuItem1=(MenuItem)o1;
                MenuItem menuItem2=(MenuItem)o2;
                // Ascending by sort: built-ins at 0, 1, 2 and 10 with an extra at 5 place the
                // extra between gift and settings. Collections.sort is stable, so equal values
                // keep list order.
                return menuItem1.sort-menuItem2.sort;
            }
        });
        layoutMenuRows();
    }

    private void saveMenus() {
        CacheManager.peekInstance().put(saveKey,menuItems);
    }
    private List<MenuItem> getSaveMenus(){
        return CacheManager.peekInstance().getOrDefault(saveKey,new ArrayList<MenuItem>());
    }
    public void layoutMenuRows() {
        LinearLayout currentRow = null;
        for (int i = 0; i < menuItems.size(); i++) {

            // Example: 6 items give one row with indices 0 to 3 and a second row with 4 and 5.
            if (i % 4 == 0) {
                // Create new row for every 4 items
                currentRow = new LinearLayout(getContext());
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DensityUtils.dpToPx(getContext(),10), 0, 0);
                currentRow.setLayoutParams(layoutParams);
                currentRow.setGravity(Gravity.CENTER);
                addView(currentRow);
            }
            currentRow.addView(createMenuItemView(i));
        }
        if (menuItems.size()%4!=0){
            // Fill the last row with empty placeholders
            int count = 4-menuItems.size()%4;
            for (int i = 0; i < count; i++) {
                LinearLayout menuIcon = new LinearLayout(getContext());
                menuIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));

                View icon = new View(getContext());
                icon.setLayoutParams(new LayoutParams(DensityUtils.dpToPx(getContext(), 60), DensityUtils.dpToPx(getContext(), 40)));
                menuIcon.addView(icon);

                currentRow.addView(menuIcon);
            }

        }
    }

    private View createMenuItemView(int pos) {
        MenuItem item = menuItems.get(pos);
        LinearLayout itemView = new LinearLayout(getContext());
        // The tag is the index into menuItems that onClick reads back.
        itemView.setTag(pos);
        itemView.setOnClickListener(this);
        itemView.setId(item.id);
        itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
        itemView.setGravity(Gravity.CENTER);
        itemView.setOrientation(LinearLayout.VERTICAL);

        FrameLayout dotLayout = new FrameLayout(getContext());
        dotLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View dot = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 12), DensityUtils.dpToPx(getContext(), 12));
        layoutParams.gravity=Gravity.RIGHT|Gravity.TOP;
        dot.setLayoutParams(layoutParams);
        dot.setBackgroundResource(ResourceHelper.getDrawableId(getContext(),"sy233red_dot"));
        // Dot ids are the item id times 11, so item 3 gets dot id 33; refreshDots finds the dots
        // by the same formula.
        dot.setId(item.id*11);
        dot.setVisibility(item.isnew ? VISIBLE : GONE);

        ImageView iconView = new ImageView(getContext());
        iconView.setLayoutParams(new LayoutParams(DensityUtils.dpToPx(getContext(), 40), DensityUtils.dpToPx(getContext(), 40)));
        // Built-in items name a bundled mipmap resource; for extra items, iconpath is loaded by
        // TaskExecutor.
        if (item.isorgmenu){
            iconView.setImageResource(ResourceHelper.getMipmapId(getContext(),item.iconpath));
        }else {
            TaskExecutor.getInstance().loadImage(item.iconpath,iconView,true);
        }
        dotLayout.addView(iconView);
        dotLayout.addView(dot);
        itemView.addView(dotLayout);

        TextView text = ViewFactory.createTextView(getContext(), item.name, 14);
        text.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(getContext(),60),LayoutParams.WRAP_CONTENT));
        text.setPadding(0,DensityUtils.dpToPx(getContext(),3),0,0);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ThemeResources.primaryTextColor);
        itemView.addView(text);
        return itemView;
    }

    public void refreshDots(){
        for (MenuItem item:menuItems) {
            // Finds, within this view's hierarchy, the dot that createMenuItemView built for this
            // item.
            View dot=findViewById(item.id*11);
            dot.setVisibility(item.isnew?VISIBLE:GONE);
        }
    }
    private void updateFloatingDot(){
        boolean hasNew=false;
        for (MenuItem item:menuItems
             ) {
            if (item.isnew){
                hasNew=true;
                break;
            }
        }
        // Tells the floating button whether any entry is still marked new; the loop stops at the
        // first such entry.
        CallbackDispatcher.getInstance().dispatch("showDot", "SDK_FLOATING",true,hasNew);
    }
    @Override
    public void onClick(View v) {
        // The flag is cleared, shown and saved before the listener runs, so the listener receives
        // the item already marked as read.
        int position = (int)v.getTag();
        menuItems.get(position).isnew=false;
        refreshDots();
        updateFloatingDot();
        saveMenus();
        if (menuClickListener!=null)menuClickListener.onMenuItemClick(menuItems.get(position));
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    class MenuItemHolder {
        public RelativeLayout container;
        public TextView titleView;
        public ImageView iconView;
        public String iconPath;
        public String key;
        public int position;

        public MenuItemHolder(String iconPath, String key, int position) {
            this.iconPath = iconPath;
            this.key = key;
            this.position = position;
        }

    }
    /**
     * Receives the clicked MenuItem after its new flag has been cleared and saved.
     */
    public interface OnMenuItemClickListener{
        void onMenuItemClick(MenuItem item);
    }
}
