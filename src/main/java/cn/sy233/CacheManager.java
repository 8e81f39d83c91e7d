/*
 * Keeps an in-memory map from string keys to PublicCache entries and mirrors it into the SQLite
 * cache table through CacheTable, so values outlive the process. getInstance creates the single
 * instance with the application context and loads all stored rows in the constructor; peekInstance
 * returns that instance, or null if getInstance has not run yet. put replaces any existing entry,
 * but only Serializable values are written to the table, so other objects live in memory only. get
 * and getOrDefault cast the stored object to whatever type the caller expects, so a wrong type
 * fails with ClassCastException at the caller's assignment.
 */
package cn.sy233;

import android.content.Context;

import cn.sy233.sdk.publiccache.PublicCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存管理类，管理公共数据
 */
public class CacheManager {

    private static CacheManager instance;
    private Context context;
    private CacheTable cacheTable;
    private Map<String, PublicCache> cacheMap;

    /**
     * 获取缓存管理类实例
     */
    public static synchronized CacheManager getInstance(Context context){
        if(instance == null){
            // Keeping the application context rather than the passed one stops the singleton from
            // holding on to an Activity.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 获取缓存管理类的实例，在确认实例已经存在后调用
     */
    public static synchronized CacheManager peekInstance(){
        return instance;
    }

    private CacheManager(Context context) {
        this.context = context;
        cacheMap = new HashMap<String, PublicCache>();
        cacheTable = CacheTable.getInstance(context);
        loadCache();
    }


    private void loadCache() {
        List<PublicCache> cacheList = cacheTable.queryAll(PublicCache.class);
        if(cacheList != null && cacheList.size() > 0){
            for(PublicCache entry : cacheList){
                // A stored row whose object could not be restored is deleted from the table
                // instead of being cached.
                if(entry.publicObj != null){
                    cacheMap.put(entry.key, entry);
                }else{
                    cacheTable.delete(entry);
                }
            }
        }
    }

    /**
     * 往公共缓存空间里面添加缓存对象
     */
    public void put(String key, Object object){
        PublicCache entry = new PublicCache();
        entry.key = key;
        entry.publicObj = object;
        // When the key is already cached, CacheTable.delete is called with an entry holding that
        // key before the map is updated; if the new value is not Serializable, nothing is inserted
        // again and only the in-memory copy remains.
        if(cacheMap.containsKey(key)){
            cacheTable.delete(entry);
        }
        cacheMap.put(key, entry);
        if(object instanceof java.io.Serializable){
            // 如果可序列化的话，永久保存缓存
            cacheTable.insert(entry);
        }
    }

    /**
     * 根据key获取公共缓存对象
     */
    public <T> T get(String key){
        PublicCache entry = cacheMap.get(key);
        // Returns null both for a key that is missing and for a key stored with a null value.
        return entry == null?null:(T) entry.publicObj;
    }

    /**
     * 根据key获取公共缓存对象，如果不存在就返回默认值
     */
    public <T> T getOrDefault(String key, T defaultValue){
        PublicCache entry = cacheMap.get(key);
        // The default is used only when the key is missing; a key mapped to a null value still
        // returns null.
        return entry == null?defaultValue: (T) entry.publicObj;
    }

    /**
     * 根据key移除公共缓存对象
     */
    public void remove(String key){
        PublicCache entry = new PublicCache();
        entry.key = key;
        // Removes the key from memory and asks the table to delete it, whether or not it was
        // present.
        cacheMap.remove(key);
        cacheTable.delete(entry);
    }

    public void clear(){
        cacheMap.clear();
        // Empties both the map and the table, so a later load finds no entries.
        cacheTable.clear();
    }


}
