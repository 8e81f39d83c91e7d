package cn.sy233;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient. When the system property "sy233.server" holds an origin
 * (for example http://127.0.0.1:8080), every request goes there with its path and query unchanged.
 */
public class HttpManager {
    private static HttpManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private String baseUrl;

    private HttpManager() {
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl server = HttpUrl.parse(System.getProperty("sy233.server", ""));
                if (server != null) {
                    HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void cancel(String tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * Saves url to dir/fileName; on success response.data is the saved file's path.
     */
    public void download(String url, final String dir, final String fileName, int tag, final HttpCallback callback,
                         final ByteProgressListener listener) {
        client.newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(404, e.getMessage(), null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    deliver(response.code(), response.message(), null, callback);
                    return;
                }
                File file = new File(dir, fileName);
                file.getParentFile().mkdirs();
                try (InputStream in = new ProgressResponseBody(response.body(), listener).byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    deliver(404, e.getMessage(), null, callback);
                    return;
                }
                HttpResponse<String> result = new HttpResponse<>();
                result.httpCode = result.status = response.code();
                result.data = file.getAbsolutePath();
                deliver(response.code(), null, result, callback);
            }
        });
    }

    private void deliver(final int code, final String message, final HttpResponse result, final HttpCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) callback.onFailure(code, message);
                else callback.onSuccess(code, result);
            }
        });
    }
}
