/*
 * Turns a request's url, method, type and parameter table into lines of "name:value" text and
 * frames them for sending. toBytes puts a six-byte header before the encoded text; toString
 * returns the same text without it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.talsavel.framework.core.TextResources;

public final class HttpRequest extends Request 
{
	private String url;

	private String method;

	private String requestType;

	private Hashtable params;

	public HttpRequest(String url, String method, String requestType,
			Hashtable params) {
		this.url = url;
		this.method = method;
		this.requestType = requestType;
		this.params = params;
	}

	/**
	 * The header is 16, 1, then the body length in big-endian order; the body is encoded with
	 * TextResources.ENCODING. For example, a 300-byte body gives 16,1,0,0,1,44.
	 */
	public final byte[] toBytes() throws IOException {
		// Each line ends in a newline, and the first parameter shares the "par:" line. Params
		// {a=1, b=2} give "par:a:1" then "b:2", in the table's enumeration order, which can differ
		// from insertion order.
		StringBuffer buff = new StringBuffer();
		buff.append("url:").append(this.url).append("\n");
		buff.append("method:").append(this.method).append("\n");
		buff.append("req:").append(this.requestType).append("\n");

		if ((this.params != null) && (this.params.size() > 0)) {
			StringBuffer array = new StringBuffer();
			Enumeration keys = this.params.keys();

			while (keys.hasMoreElements()) {
				// Keys must be Strings, or the cast throws ClassCastException.
				String key = (String) keys.nextElement();
				array.append(key).append(':').append(this.params.get(key))
						.append('\n');
			}

			buff.append("par:").append(array.toString());
		}

		// The length in the header counts encoded bytes, not characters.
		byte[] data = buff.toString().getBytes(TextResources.ENCODING);

		ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
		int length = data.length;

		byte[] header = new byte[6];
		header[0] = 16;
		header[1] = 1;
		// The casts keep only the low byte of each shift, so >>> and >> give the same bytes.
		header[2] = (byte) (length >>> 24);
		header[3] = (byte) (length >> 16);
		header[4] = (byte) (length >> 8);
		header[5] = (byte) length;
		arrayOutput.write(header);
		arrayOutput.write(data);
		return arrayOutput.toByteArray();
	}

	public final String toString() 
	{
		StringBuffer buff = new StringBuffer();
		buff.append("url:").append(this.url).append("\n");
		buff.append("method:").append(this.method).append("\n");
		buff.append("req:").append(this.requestType).append("\n");

		if ((this.params != null) && (this.params.size() > 0)) 
		{
			StringBuffer array = new StringBuffer();
			Enumeration keys = this.params.keys();

			while (keys.hasMoreElements()) 
			{
				String key = (String) keys.nextElement();
				array.append(key).append(':').append(this.params.get(key))
						.append('\n');
			}

			buff.append("par:").append(array.toString());
		}
		
		return buff.toString();
	}
}
