/*
 * Builds and runs HTTP calls on a shared OkHttp client, and also serves as the request body that
 * carries the encoded payload bytes. RequestBuilder collects the URL, method, params and headers.
 * Its build() adds an encrypted "token" header, encodes the params as a query string, JSON or
 * signed form, and returns an ApiRequest that holds the finished Request and a link back to the
 * builder. enqueueAs parses the reply and caches any "token" response header. On a 401 or 402
 * status it asks AccountController to log in again, then rebuilds the call from the same builder.
 * Results reach the callback through the handler via deliverMessage or deliverResult.
 */
package cn.sy233;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.sy233.sdk.usercenter.controller.AccountController;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends RequestBody {

    private static final String EMPTY_STRING = "";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    /**
     * Body encoding modes that RequestBuilder.build switches on. These are not final, so
     * reassigning one changes which builders match it.
     */
    public static int MODE_JSON = 1;
    public static int MODE_FORM = 2;
    public static int MODE_SIGNED = 3;
    private MediaType mediaType;
    /**
     * The whole array is written out, because bodyOffset stays 0 and bodyLength always equals
     * body.length.
     */
    private byte[] body;
    private int bodyOffset;
    private int bodyLength;
    private OkHttpClient client;
    private Handler handler;
    private Request request;
    private RequestBuilder builder;
    /**
     * Compared against AccountController's status counter, not a field of this object. The relogin
     * count is therefore shared by all requests.
     */
    private int maxRetry = 2;
    private int retryCount = 0;
    /**
     * Copied from the builder in build(). When true, the body string is passed on unparsed and the
     * HTTP code stands in as the status.
     */
    private boolean rawResponse = false;
    /**
     * Used only for AccountController lookups on the 401/402 path. It is set with setContext after
     * build().
     */
    private Context context;

    public void setBuilder(RequestBuilder builder) {
        this.builder = builder;
    }

    /**
     * Private, so only RequestBuilder.build creates instances. Null or empty content gives a
     * zero-length body; otherwise the content is stored as UTF-8 bytes, falling back to the
     * platform charset.
     */
    private ApiRequest(MediaType mediaType, String content) {
        this.mediaType = mediaType;
        HttpManager httpManager = HttpManager.getInstance();
        handler = httpManager.getHandler();
        client = httpManager.getClient();
        if (TextUtils.isEmpty(content)) {
            body = new byte[0];
        } else {
            try {
                body = content.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                body = content.getBytes();
                e.printStackTrace();
            }
        }
        bodyOffset = 0;
        bodyLength = body.length;
        DebugLog.error(content);
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() {
        // Matches the byte count writeTo sends, so OkHttp can send an exact Content-Length.
        return bodyLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(body, bodyOffset, bodyLength);
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public ApiRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Blocks the calling thread and returns the raw Response. No token caching, parsing or relogin
     * happens on this path.
     */
    public Response execute() throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * With a null class, parse gets no target type and the null-data check in enqueueAs is
     * skipped.
     */
    public void enqueue(final HttpCallback callback) {
        enqueueAs(callback, null);
    }

    public void enqueueAs(final HttpCallback callback, final Class clazz) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.error("" + e.getLocalizedMessage());
                // A transport failure is reported as code 404 with an empty message, whatever the
                // server might have answered.
                deliverMessage(404, EMPTY_STRING, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the response body, so it is read exactly once here and reused
                // for logging and parsing.
                String body = response.body().string();
                DebugLog.error(body);
                try {
                    String token = response.header("token");
                    // Caches the server-issued token so the next build() puts it into the
                    // encrypted header.
                    if (!TextUtils.isEmpty(token)) {
                        CacheManager.peekInstance().put("token", token);
                    }
                    HttpResponse result = new HttpResponse();
                    result.httpCode = response.code();
                    if (rawResponse) {
                        result.body = body;
                        result.status = response.code();
                    } else result.parse(body, clazz);
                    // In raw mode, status is the HTTP code, so an HTTP 200 goes straight to
                    // deliverResult.
                    if (result.status != 200) {
                        if (result.status == 401 || result.status == 402) {
                            // Trace with maxRetry 2: status 0 becomes 1 and a relogin runs, then 1
                            // becomes 2 and another runs. A third 401 finds 2 < 2 false, resets
                            // status to 0 and reports the error.
                            if (AccountController.getInstance(null).status < maxRetry) {
                                AccountController.getInstance(context).status++;
                                AccountController.getInstance(context).reLogin(new AccountController.LoginCallback() {
                                    @Override
                                    public void onSuccess(UserInfo userInfo) {
                                        AccountController.getInstance(context).saveUserInfo(userInfo);
                                        // Rebuilds from the stored builder, so the cached token,
                                        // header encryption and body key are all regenerated. The
                                        // same callback and class carry over to the new call.
                                        builder.build().enqueueAs(callback, clazz);
                                    }

                                    @Override
                                    public void onFailure(int httpCode, String body) {
                                        // A failed relogin drops the cached login and reports 401
                                        // instead of the server's message.
                                        AccountController.getInstance(context).clearLoginCache();
                                        deliverMessage(401, "需要重新登录", callback);
                                    }
                                });
                            } else {
                                AccountController.getInstance(context).status = 0;
                                deliverMessage(result.status, result.message, callback);
                            }
                        } else {
                            // Any other non-200 status resets the shared counter, so later 401s
                            // get fresh relogin attempts.
                            AccountController.getInstance(context).status = 0;
                            deliverMessage(result.status, result.message, callback);
                        }
                    } else if (result.data == null && clazz != null) {
                        deliverMessage(1000, EMPTY_STRING, callback);
                    } else {
                        deliverResult(result.httpCode, result, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or callback-setup exceptions are also reported as code 1000 with an
                    // empty message.
                    deliverMessage(1000, EMPTY_STRING, callback);
                }
            }
        });
    }

    /**
     * Defaults are POST, signed body mode, form media type and query appending for GET. Setters
     * return this for chaining.
     */
    public final static class RequestBuilder {
        Map<String, String> headers;
        private String method = METHOD_POST;
        private String url;
        private Map<String, Object> paramsMap;
        private Object tag;
        private MediaType mediaType = FORM_TYPE;
        private boolean rawResponse = false;
        private int bodyMode = MODE_SIGNED;
        /**
         * Only affects GET, where it decides whether the params become a query string.
         */
        private boolean appendQuery = true;

        public Map<String, Object> getParams() {
            return paramsMap;
        }

        public RequestBuilder setParams(Map<String, Object> value) {
            paramsMap = value;
            return this;
        }

        /**
         * Replaces url, tag and the whole params map, discarding entries added earlier with
         * putParam.
         */
        public RequestBuilder applyParams(ApiParams params) {
            url = params.getUrl();
            tag = params.getTag();
            paramsMap = params.getParams();
            return this;
        }

        public RequestBuilder putParam(String key, Object value) {
            if (paramsMap == null) paramsMap = new HashMap<>();
            paramsMap.put(key, value);
            return this;
        }

        public RequestBuilder setAppendQuery(boolean value) {
            appendQuery = value;
            return this;
        }

        public MediaType getMediaType() {
            return mediaType;
        }

        public RequestBuilder useJsonPost() {
            method = METHOD_POST;
            bodyMode = MODE_JSON;
            return this;
        }

        public RequestBuilder useSignedPost() {
            method = METHOD_POST;
            bodyMode = MODE_SIGNED;
            return this;
        }

        /**
         * Leaves bodyMode unchanged; a GET never reads it.
         */
        public RequestBuilder useGet() {
            method = METHOD_GET;
            return this;
        }

        public RequestBuilder useFormPost() {
            method = METHOD_POST;
            bodyMode = MODE_FORM;
            return this;
        }

        public RequestBuilder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public String getMethod() {
            return method;
        }

        public RequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * A repeated key overwrites the earlier value. The whole map replaces the Request.Builder
         * headers in build().
         */
        public RequestBuilder addHeader(String key, String value) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        public String getUrl() {
            return url;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setRawResponse(boolean rawResponse) {
            this.rawResponse = rawResponse;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public RequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * url must be set before calling, because new StringBuilder(url) throws on null.
         */
        public ApiRequest build() {
            StringBuilder builderUrl = new StringBuilder(url);
            Request.Builder builder = new Request.Builder();
            if (!url.contains("http")) {
                builderUrl.insert(0, "http://");
            }
            if (paramsMap == null) {
                paramsMap = new HashMap<>();
            }
            // When CacheManager has no instance, token and uuid become "" and gameInfo null.
            String token = CacheManager.peekInstance() == null ? "" : CacheManager.peekInstance().get("token");
            String uuid = CacheManager.peekInstance() == null ? "" : CacheManager.peekInstance().get("HeaderUUID");
            GameInfo gameInfo = CacheManager.peekInstance() == null ? null : CacheManager.peekInstance().get("gameInfo");
            // A new key is made on each build. If generation throws, the empty array is what the
            // encryption steps receive.
            byte[] encryptKey = new byte[]{};
            try {
                encryptKey = TripleDesCipher.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These client fields are encrypted with the same key as the signed body, so one key
            // per build serves both.
            final Map<String, Object> headerParams = new HashMap<>();
            headerParams.put("uuid", uuid);
            if (!TextUtils.isEmpty(token))
                headerParams.put("token", token);
            if (gameInfo != null) {
                headerParams.put("appKey", gameInfo.appKey);
                headerParams.put("channelId", gameInfo.channelId);
            }
            headerParams.put("", 9);
            headerParams.put("gamePlatform", "android");
            DebugLog.error("headerParams" + headerParams.toString());
            // client info travels encrypted in the "token" header
            addHeader("token", encodeEncrypted(headerParams, encryptKey));
            ApiRequest requestBody = null;
            // Any method other than GET or POST falls to default and is sent as a GET with an
            // empty body.
            switch (method) {
                case METHOD_GET:
                    // paramsMap is non-null here because of the check above. Example: {q:"a b"}
                    // appends "?q=a+b".
                    if (appendQuery && paramsMap != null && paramsMap.size() > 0) {
                        builderUrl.append("?");
                        builderUrl.append(toQueryString(paramsMap, true));
                    }
                    builder.get();
                    // For GET the ApiRequest only carries the Request and is never attached as a
                    // body.
                    requestBody = new ApiRequest(FORM_TYPE, EMPTY_STRING);
                    break;
                case METHOD_POST:
                    if (bodyMode == MODE_JSON) {
                        requestBody = new ApiRequest(JSON_TYPE, toJsonString(paramsMap));
                    } else if (bodyMode == MODE_SIGNED) {
                        // The data and sign values are already URL-encoded inside
                        // buildSignedParams. Passing encode=false avoids encoding them twice.
                        Map<String, Object> signed = buildSignedParams(paramsMap, encryptKey);
                        requestBody = new ApiRequest(FORM_TYPE, toQueryString(signed, false));
                    } else {
                        // Form mode sends URL-encoded key=value pairs.
                        requestBody = new ApiRequest(FORM_TYPE, toQueryString(paramsMap, true));
                    }
                    builder.post(requestBody);
                    break;
                default:
                    builder.get();
                    requestBody = new ApiRequest(FORM_TYPE, EMPTY_STRING);
                    break;
            }
            // Set after the query string is appended, so the Request gets the final URL.
            builder.url(builderUrl.toString());
            if (tag != null) {
                builder.tag(tag);
            }
            if (headers != null) {
                builder.headers(Headers.of(headers));
                DebugLog.error("headers=" + headers.toString());
            }
            Request request = builder.build();
            DebugLog.error(builderUrl.toString() + "" + new String(requestBody.body));
            // The rawResponse flag and builder link let enqueueAs choose parsing and rebuild the
            // call after a relogin.
            requestBody.rawResponse = rawResponse;
            requestBody.setRequest(request);
            requestBody.setBuilder(this);
            return requestBody;
        }
    }

    /**
     * A null map gives an empty object. An entry that JSONObject.put rejects, such as a NaN
     * double, is logged and left out.
     */
    public static JSONObject toJsonObject(Map<String, Object> hashMap) {
        JSONObject jsonObject = new JSONObject();
        if (hashMap != null) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    jsonObject.put(key, value);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * Same conversion as toJsonObject but returns text; a null map yields "{}".
     */
    public static String toJsonString(Map<String, Object> hashMap) {
        JSONObject jsonObject = new JSONObject();
        if (hashMap != null) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    jsonObject.put(key, value);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Pair order follows the map's iteration order, and keys are cast to String. With encode true,
     * {k:"a&b"} becomes "k=a%26b". A null value is written as "null".
     */
    private static String toQueryString(Map<String, Object> params, boolean encode) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Map.Entry entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }
            if (encode) {
                try {
                    builder.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                    builder.append("=");
                    builder.append(URLEncoder.encode(entry.getValue() + "", "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                builder.append((String) entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * Posts to the shared handler, so the callback runs on the handler's thread rather than
     * OkHttp's. A null callback is ignored.
     */
    private synchronized void deliverMessage(final int code, final String message, final HttpCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Same hand-off as deliverMessage, calling onSuccess with the HTTP code and the parsed
     * response.
     */
    private synchronized void deliverResult(final int code, final HttpResponse data, final HttpCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(code, data);
                }
            }
        });
    }

    /**
     * Turns the map into JSON, encrypts it with TripleDesCipher and the given key, then Base64-
     * and URL-encodes it. Any exception yields "".
     */
    public static String encodeEncrypted(Map<String, Object> body, byte[] encryptKey) {
        String ret = "";
        try {
            final String dataJson = toJsonString(body);
            if (!TextUtils.isEmpty(dataJson)) {
                byte[] encryptData = TripleDesCipher.encrypt(dataJson.getBytes(), encryptKey);
                ret = URLEncoder.encode(Base64.encode(encryptData), "utf-8");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns data, the encrypted params JSON, and sign, the TripleDes key encrypted by RsaCipher.
     * Both are Base64- and URL-encoded. If an exception occurs, the map may hold only data or
     * nothing.
     */
    public static Map<String, Object> buildSignedParams(Map<String, Object> params, byte[] encryptKey) {
        Map<String, Object> map = new HashMap<>();
        try {
            final String dataJson = toJsonString(params);
            if (!TextUtils.isEmpty(dataJson)) {
                byte[] encryptData = TripleDesCipher.encrypt(dataJson.getBytes(), encryptKey);
                DebugLog.error("" + dataJson);
                map.put("data", URLEncoder.encode(Base64.encode(encryptData), "utf-8"));
                map.put("sign", URLEncoder.encode(Base64.encode(RsaCipher.encryptWithPublic(encryptKey, Base64.decode(""))), "utf-8"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

}
