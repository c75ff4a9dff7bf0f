package unnamed;

import java.util.Hashtable;

/**
 * A load queued by LoadScreen while another one runs.
 */
final class PendingLoad {
	final String key;
	final String url;
	final String method;
	final boolean gzip;
	/**
	 * req is kept by reference, so changes the caller makes later reach the queued load.
	 */
	final Hashtable req;
	final boolean show;
	final boolean immediate;

	/**
	 * The owner and storeEnable are not kept: LoadScreen starts the load itself and does not use
	 * storeEnable.
	 */
	PendingLoad(LoadScreen owner, String key, String url, String method, boolean gzip,
			boolean storeEnable, Hashtable req, boolean show, boolean immediate) {
		this.key = key;
		this.url = url;
		this.method = method;
		this.gzip = gzip;
		this.req = req;
		this.show = show;
		this.immediate = immediate;
	}
}
