/*
 * HTTP/2 push observer that refuses every server push: each request, header and data callback
 * returns true, which tells OkHttp to cancel the pushed stream.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okhttp3.internal.http2.PushObserver;
import okio.BufferedSource;

final class CancelingPushObserver implements PushObserver {
    public CancelingPushObserver() {
    }

    @Override
    public boolean onData(int streamId, BufferedSource source, int length, boolean inFinished) throws IOException {
        // Exactly length bytes are skipped so the connection's reader stays aligned with the next
        // frame before the stream is cancelled.
        source.skip(length);
        return true;
    }

    @Override
    public boolean onRequest(int streamId, List<Header> headerBlock) {
        return true;
    }

    @Override
    public boolean onHeaders(int streamId, List<Header> headerBlock, boolean inFinished) {
        return true;
    }

    @Override
    public void onReset(int streamId, ErrorCode errorCode) {
    }
}
