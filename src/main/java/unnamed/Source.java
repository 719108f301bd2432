package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * Byte source that reads into a Buffer2 sink and must be closed after use.
 */
public interface Source extends Closeable {
	  long read(Buffer2 sink, long byteCount) throws IOException;

	  Timeout timeout();

	  @Override void close() throws IOException;
	}
