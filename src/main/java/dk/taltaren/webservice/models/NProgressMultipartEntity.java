/*
 * Wraps an HttpEntity so that, while it is written out, its bytes pass through a counting stream
 * that gives the listener the running total after each write.
 */
package dk.taltaren.webservice.models;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A multipart entity that reports the number of bytes written so far while it is sent.
 */
public class NProgressMultipartEntity extends HttpEntityWrapper {

	public static interface NProgressListener {
		void transferred(long num);
	}

	private final NProgressListener listener;

	public NProgressMultipartEntity(HttpEntity multipart, NProgressListener listener) {
		super(multipart);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writes the whole slice at once instead of using FilterOutputStream's default of
				// one byte at a time, then adds len; writes of 4096 and 1000 bytes report 4096 and
				// then 5096.
				out.write(b, off, len);
				transferred += len;
				if (listener != null)
					listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				if (listener != null)
					listener.transferred(transferred);
			}
		});
	}
}
