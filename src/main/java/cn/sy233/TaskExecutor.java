package cn.sy233;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from URLs on a small thread pool (through HttpManager's client) and sets them on
 * ImageViews on the main thread. LIFO runs the newest request first.
 */
public class TaskExecutor {
    public enum QueueType {
        FIFO, LIFO
    }

    private static TaskExecutor instance;
    private static final LruCache<String, Bitmap> cache = new LruCache<>(32);
    private final ThreadPoolExecutor executor;

    private TaskExecutor(int threadCount, QueueType type) {
        BlockingQueue<Runnable> queue = type == QueueType.LIFO ? new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return offerFirst(runnable);
            }
        } : new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(threadCount, threadCount, 0, TimeUnit.MILLISECONDS, queue);
    }

    public static TaskExecutor createExecutor(int threadCount, QueueType type) {
        return new TaskExecutor(threadCount, type);
    }

    public static synchronized TaskExecutor getInstance(int threadCount, QueueType type) {
        if (instance == null) {
            instance = new TaskExecutor(threadCount, type);
        }
        return instance;
    }

    public static TaskExecutor getInstance() {
        return getInstance(1, QueueType.LIFO);
    }

    /**
     * With useCache, a URL already loaded is set at once from memory.
     */
    public void loadImage(final String url, final ImageView imageView, final boolean useCache) {
        Bitmap cached = useCache ? cache.get(url) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = HttpManager.getInstance().getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap == null) {
                        return;
                    }
                    if (useCache) {
                        cache.put(url, bitmap);
                    }
                    HttpManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
