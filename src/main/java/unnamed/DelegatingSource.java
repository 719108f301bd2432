package unnamed;

import java.io.IOException;

import kotlin.jvm.JvmName;

/**
 * Forwards read, timeout and close unchanged to the wrapped source. toString shows the subclass
 * name around the delegate.
 */
public abstract class DelegatingSource implements ByteStreamSource {
    private final ByteStreamSource delegate;

    public DelegatingSource(ByteStreamSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public long read(Buffer2 sink, long byteCount) throws IOException {
        return this.delegate.read(sink, byteCount);
    }

    @Override
    public IoTimeout timeout() {
        return this.delegate.timeout();
    }

    @JvmName(name = "delegate")
    public final ByteStreamSource delegate() {
        return this.delegate;
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(" + this.delegate + ")";
    }
}
