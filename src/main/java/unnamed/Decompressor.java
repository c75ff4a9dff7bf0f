package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks gzip data. Data that is not gzip throws, and callers then keep the raw bytes.
 */
final class Decompressor {
	static byte[] decompress(byte[] data) throws IOException {
		// The constructor reads the gzip header, so data that is not gzip throws here, before
		// anything is written.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// The loop ends when read returns -1 at the end of the stream.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
