/*
 * Wraps an okio Source and forwards read, timeout and close to it unchanged, so a subclass
 * overrides only the calls it intercepts. The wrapped source is fixed at construction.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

import kotlin.jvm.JvmName;

public abstract class DelegatingSource implements Source {
    private final Source delegate;

    public DelegatingSource(Source delegate) {
        this.delegate = delegate;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        return this.delegate.read(sink, byteCount);
    }

    @Override
    public Timeout timeout() {
        return this.delegate.timeout();
    }

    @JvmName(name = "delegate")
    public final Source delegate() {
        return this.delegate;
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass prints as its own simple name followed by the
        // wrapped source in parentheses.
        return this.getClass().getSimpleName() + "(" + this.delegate + ")";
    }
}
