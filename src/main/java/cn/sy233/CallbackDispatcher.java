/*
 * Routes named callbacks to registered listener objects by reflection. Objects are registered
 * under a string key. dispatch scans each matching object's own declared methods and its direct
 * superclass's declared methods for a CallbackMethad annotation whose id equals the event type,
 * ignoring case, and runs each match as a CallbackTask. A match runs either on the main thread or
 * on the executor, which is created with one core thread. Main-thread work is posted through a
 * Handler bound to the main Looper, or run inline when the caller is already on that thread. One
 * lazily created instance holds the registry, the executor and the handler.
 */
package cn.sy233;

import android.os.Handler;
import android.os.Looper;

import cn.sy233.sdk.callback.CallbackMethad;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class CallbackDispatcher {
    private static final String TAG = CallbackDispatcher.class.getSimpleName();
    private static CallbackDispatcher instance;
    /**
     * Keyed by the name passed to register; registering the same name again replaces the earlier
     * object.
     */
    private ConcurrentHashMap<String, Object > callbacks;
    public ThreadPoolExecutor executor;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean enabled = false;

    public synchronized static CallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new CallbackDispatcher();
        }
        return instance;
    }

    private CallbackDispatcher() {
        callbacks = new ConcurrentHashMap<String, Object>();
        executor = new ScheduledThreadPoolExecutor(1);
    }

    public synchronized void register(String target, Object callback) {
        callbacks.put(target, callback);
    }

    public synchronized void unregister(String target) {
        callbacks.remove(target);
    }

    public synchronized void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public synchronized void removeCallback(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * A null toCallback sends the event to every registered object; otherwise only the entry with
     * exactly that key gets it. The params are handed unchanged to each matching method, so their
     * count and types must fit its signature.
     */
    public synchronized void dispatch(String type, String toCallback, Boolean onMainThread, Object... params) {
        for(Map.Entry<String, Object> entry : callbacks.entrySet()) {
            Object target = entry.getValue();
            if (toCallback != null && !entry.getKey().equals(toCallback)) {
                continue;
            }
            // Only methods declared on the class itself and directly on its superclass are
            // searched, so annotated methods higher up the hierarchy are not found.
            Method[] methods = target.getClass().getDeclaredMethods();
            Method[] supers = target.getClass().getSuperclass().getDeclaredMethods();

            Method[] all = new Method[methods.length + supers.length];

            System.arraycopy(methods, 0, all, 0, methods.length);
            System.arraycopy(supers, 0, all, methods.length, supers.length);

            for(Method method : all) {
                CallbackMethad annotation = method.getAnnotation(CallbackMethad.class);
                if(annotation == null) {
                    continue;
                }

                String id = annotation.id();
                if (!id.equalsIgnoreCase(type)) {
                    continue;
                }

                // Needed so private or package-private annotated methods can be invoked from here.
                method.setAccessible(true);
                Runnable task = new CallbackTask(target, method, params);

                if (onMainThread) {
                    if (!isOnMainThread()) {
                        mainHandler.post(task);
                    } else {
                        task.run();
                    }
                } else {
                    // Background tasks go to the shared executor in the order they are found.
                    executor.execute(task);
                }
            }
        }
    }

    public synchronized void dispatch(String type, Boolean onMainThread, Object... params) {
        dispatch(type, null, onMainThread, params);
    }

    /**
     * The empty array makes invoke target a method with no parameters.
     */
    public synchronized void dispatch(String type, String toCallback, Boolean onMainThread) {
        dispatch(type, toCallback, onMainThread, new Object[] {});
    }

    public synchronized void dispatch(String type, Boolean onMainThread) {
        dispatch(type, null, onMainThread, new Object[]{});
    }

    public boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Wraps one reflective call so it can be posted, queued or run inline.
     */
    class CallbackTask implements Runnable {
        Object target;
        Method method;
        Object[] args;

        public CallbackTask(Object target, Method method, Object[] args) {
            this.target = target;
            this.method = method;
            this.args = args;
        }

        @Override
        public void run() {
            try {
                method.invoke(target, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Exceptions thrown inside the callback arrive wrapped here and are only printed,
                // so the dispatch loop keeps going.
                e.printStackTrace();
            } catch (Exception e) {
                // Any other failure, such as an argument list that does not fit the parameters,
                // triggers a retry that passes the whole args array as one argument. Example:
                // dispatch("x", true, a, b) to m(Object[] p) first fails with two arguments, then
                // succeeds with p = {a, b}.
                try {
                    method.invoke(target, new Object[]{args});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
