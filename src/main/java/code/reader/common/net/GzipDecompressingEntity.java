package code.reader.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * A wrapper for an {@link HttpEntity} that uncompresses the wrapped entity on
 * the fly.
 */
public class GzipDecompressingEntity extends DecompressingEntity {

	public GzipDecompressingEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	InputStream getDecompressingInputStream(InputStream wrapped) throws IOException {
		return new GZIPInputStream(wrapped);
	}

	/**
	 * Returns null because the content is delivered already decoded, so callers must not gunzip it
	 * again.
	 */
	@Override
	public Header getContentEncoding() {
		return null;
	}

	/**
	 * -1 means the length is unknown.
	 */
	@Override
	public long getContentLength() {
		/* the (decompressed) length is not known in advance */
		return -1;
	}

}
