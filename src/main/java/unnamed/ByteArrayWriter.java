/*
 * Collects bytes in memory through a data stream layered on a byte buffer, so callers append with
 * write and read everything back with toByteArray. Every stream error is swallowed. size,
 * toByteArray and reset flush first so they see all written bytes; on failure toByteArray returns
 * null and size returns 0.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class ByteArrayWriter
{
  private ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

  private DataOutputStream dataStream = new DataOutputStream(this.byteBuffer);

  public final void write(byte[] data, int offset, int length) {
    try {
      this.dataStream.write(data, offset, length);
    }
    catch (Throwable writeError)
    {
    }
  }

  public final void write(byte[] data) {
    // A null array gets length 0, so the write covers no bytes.
    int length = data == null ? 0 : data.length;
    try {
      this.dataStream.write(data, 0, length);
    }
    catch (Throwable writeError)
    {
    }
  }

  public final byte[] toByteArray() {
    try {
      this.dataStream.flush();
      return this.byteBuffer.toByteArray();
    }
    catch (Throwable flushError)
    {
    }
    return null;
  }

  public final int size() {
    try {
      this.dataStream.flush();
      return this.byteBuffer.size();
    }
    catch (Throwable flushError)
    {
    }
    return 0;
  }

  public final void reset() {
    try {
      this.dataStream.flush();
      this.byteBuffer.reset();
    }
    catch (Throwable flushError)
    {
    }
  }
}
