/*
 * Wraps a ResponseBody so that reading its source reports download progress. The buffered source
 * is created once and cached, so all readers share one running byte count. Each read adds its
 * bytes and calls the listener with that total, the content length and whether end of stream was
 * reached.
 */
package cn.sy233;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ByteProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ByteProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        // OkHttp reports -1 here when the length is unknown, and the listener receives that value
        // as is.
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (null == bufferedSource) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    //重写调用实际的响应体的source
    //使用自定义的ForwardingSource类重写read，监听读取进度
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // A read of -1 marks end of stream and adds nothing to the count.
                bytesRead += -1L != read ? read : 0L;
                // Done is taken from end of stream rather than a length comparison, so it also
                // fires when the length is -1.
                if (listener != null) listener.onProgress(bytesRead, responseBody.contentLength(), -1L == read);
                return read;
            }
        };
    }
}
