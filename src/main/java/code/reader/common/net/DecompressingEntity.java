package code.reader.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A wrapper for an {@link HttpEntity} that uncompresses the wrapped entity on
 * the fly.
 */
abstract class DecompressingEntity extends HttpEntityWrapper {

	private InputStream content;

	public DecompressingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public InputStream getContent() throws IOException {

		// A streaming entity can be read only once. Its decompressing stream is therefore created
		// once and reused on every call, while a repeatable entity gets a fresh stream each time.
		if (wrappedEntity.isStreaming()) {
			if (content == null) {
				content = getDecompressingInputStream(wrappedEntity.getContent());
			}
			return content;
		} else {
			return getDecompressingInputStream(wrappedEntity.getContent());
		}

	}

	/**
	 * Creates a decompressing InputStream from the compressed
	 * {@link InputStream} of the wrapped entity.
	 * 
	 * @param wrapped
	 *            compressed InputStream
	 * @return decompressed InputStream
	 */
	abstract InputStream getDecompressingInputStream(InputStream wrapped) throws IOException;

	/**
	 * Overridden to allow for wrapping a decompressing InputStream.
	 */
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		InputStream instream = getContent();

		// The stream is closed even if copying fails. An error on close is printed, not thrown.
		try {
			byte[] tmp = new byte[2048];
			int l;
			while ((l = instream.read(tmp)) != -1) {
				outstream.write(tmp, 0, l);
			}
		} finally {
			if (instream != null)
				try {
					instream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

}
