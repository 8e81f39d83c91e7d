/*
 * A plain holder that pairs a cache key with the object stored under it.
 */
package cn.sy233.sdk.publiccache;

/**
 * 公共缓存的一条记录：key对应的缓存对象
 */
public class PublicCache {
    public String key;
    public Object publicObj;
}
