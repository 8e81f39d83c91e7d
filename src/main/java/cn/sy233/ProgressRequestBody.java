/*
 * Wraps another RequestBody to report upload progress while passing its content type and length
 * through. writeTo sends the wrapped body's bytes through a ForwardingSink. That sink counts each
 * write and calls the listener with the bytes so far, the total length and a done flag that is
 * true when they are equal.
 */
package cn.sy233;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ByteProgressListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, ByteProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new wrapper for every call: a retry or redirect writes again, to a new sink.
        bufferedSink = Okio.buffer(wrapSink(sink));
        requestBody.writeTo(bufferedSink);
        // Flushing pushes bytes still held in the buffer to the real sink before writeTo returns.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // These counters belong to each wrapper, so every writeTo starts counting from zero.
            long totalBytes = 0L;
            long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total is read on the first write. An unknown length of -1 stays -1, so the
                // done flag never becomes true.
                if (totalBytes == 0L) {
                    //获取content的总字节数
                    totalBytes = requestBody.contentLength();
                }
                bytesWritten += byteCount;
                if (listener != null) listener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
            }
        };
    }
}
