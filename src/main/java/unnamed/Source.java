package unnamed;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

/**
 * Byte source that reads into a Buffer sink and must be closed after use.
 */
public interface Source extends Closeable {
	  long read(Buffer sink, long byteCount) throws IOException;

	  Timeout timeout();

	  @Override void close() throws IOException;
	}
