package cn.sy233;

public interface HttpCallback<T> {
    void onSuccess(int code, HttpResponse<T> response);

    void onFailure(int code, String message);
}
