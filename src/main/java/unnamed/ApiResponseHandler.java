/*
 * Turns the service's UTF-8 XML replies into app state. Two static handlers write straight into
 * the shared settings store: handleGetId saves an id pair, and handleMessages sorts each message
 * by its type into prices, account fields or the shared ServerMessage list. The single instance
 * from getInstance caches parsed results between screens: catalog lists keyed by service type,
 * article lists keyed by channel id, and the latest content text. Each store method replaces the
 * entry it writes, and the get methods return null until a matching store call has run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ApiResponseHandler {

	/**
	 * Built when the class loads; getInstance hands out this one object so every caller sees the
	 * same caches.
	 */
	private static ApiResponseHandler instance = new ApiResponseHandler();

	/**
	 * Maps an Integer service type to the Vector of Catalog objects that storeCatalogs parsed for
	 * it.
	 */
	private Hashtable catalogs;

	/**
	 * Maps a channel id string to the Vector of Article objects that storeNews parsed for it.
	 */
	private Hashtable newsByChannel;

	/**
	 * Text of the last content element stored; empty until storeContent runs.
	 */
	private String content;

	private ApiResponseHandler() {

		catalogs = new Hashtable();

		newsByChannel = new Hashtable();

		content = "";

	}

	public static ApiResponseHandler getInstance() {

		if (instance == null) {

			instance = new ApiResponseHandler();

		}

		return instance;

	}

	/**
	 * Copies the id and rid attributes of the getid element into the settings store; a reply
	 * without a getid element changes nothing.
	 */
	public static void handleGetId(final byte[] data) {

		final XmlElement doc = XmlParser.parse(new ByteArrayInputStream(data),

		"UTF-8");

		final XmlElement node = doc.getChild("getid");

		if (node != null) {

			com.talsavel.mnews.SettingsStore.getInstance().setCredentials(node.getAttribute("id"),

					node.getAttribute("rid"));

		}

	}

	/**
	 * Walks each child of the messages element and builds a ServerMessage from its type attribute
	 * and the textstr of its first child, then acts by type. Types 3 and 7 store a price, 5 copies
	 * notify, type, token and expired into settings, 4 and 8 store the text as account info, and 9
	 * and 10 store a link and take the text from the notify attribute. Only types 9, 10 and
	 * unlisted types reach the shared message list.
	 */
	public static void handleMessages(final byte[] data) {
		
		System.out.println("System message = " + new String(data));
		

		final XmlElement doc = XmlParser.parse(new ByteArrayInputStream(data),

		"UTF-8");

		final XmlNode nodes = doc.getChild("messages");

		for (int i = 0; i < nodes.getChildCount(); i++) {

			final XmlElement item = nodes.childAt(i);

			// A null child ends the walk early, so messages after it are not read.
			if (item == null)

				break;

			final XmlElement body = item.childAt(0);

			// Integer.parseInt throws on a missing or non-numeric type attribute, which aborts the
			// whole method.
			final ServerMessage message = new ServerMessage(

					Integer.parseInt(item.getAttribute("type")),

					body.getAttribute("textstr"));

			if (message.getType() == 3) {

				for (int j = 0; j < body

				.getChildCount(); j++) {

					final XmlElement subChild = body

					.childAt(j);

					final PriceInfo pi = new PriceInfo();

					pi.setNumber(subChild

							.getAttribute("number"));

					pi.setPrice(subChild

							.getAttribute("price"));

					pi.setNotify(subChild

							.getAttribute("notify"));

					pi.setDescription(subChild

							.getAttribute("syntax"));

					com.talsavel.mnews.SettingsStore.getInstance()

					.setNewsPackPrice(pi);

					// The break leaves the loop after one pass, so with several price children
					// only the first is stored; the type 7 branch does the same.
					break;

				}

			} else if (message.getType() == 5) {

				// Without a child there is nothing to copy, and the stored settings keep their
				// previous values.
				if (body.getChildCount() > 0) {

					final XmlElement nodeId = body.childAt(

					0);

					com.talsavel.mnews.SettingsStore.getInstance()

					.setNotifyMessage(nodeId

							.getAttribute("notify"));

					com.talsavel.mnews.SettingsStore.getInstance()

					.setAccountType(nodeId

					.getAttribute("type"));

					com.talsavel.mnews.SettingsStore.getInstance()

					.setToken(nodeId

					.getAttribute("token"));

					com.talsavel.mnews.SettingsStore.getInstance()

					.setStatus(nodeId.getAttribute("expired"));

				}

			} else if (message.getType() == 4) {

				com.talsavel.mnews.SettingsStore.getInstance()

				.setAccountInfo(message.getText());

			} else if (message.getType() == 8) {

				com.talsavel.mnews.SettingsStore.getInstance()

				.setAccountInfo(message.getText());

			} else if (message.getType() == 7) {

				for (int j = 0; j < body

				.getChildCount(); j++) {

					final XmlElement subChild = body

					.childAt(j);

					final PriceInfo pi = new PriceInfo();

					pi.setNumber(subChild

							.getAttribute("number"));

					pi.setPrice(subChild

							.getAttribute("price"));

					pi.setNotify(subChild

							.getAttribute("notify"));

					pi.setDescription(subChild

							.getAttribute("syntax"));

					com.talsavel.mnews.SettingsStore.getInstance()

					.setDownloadPrice(pi);

					break;

				}

			} else if (message.getType() == 10) {

				if (body.getChildCount() > 0) {

					final XmlElement nodeId = body.childAt(

					0);

					com.talsavel.mnews.SettingsStore.getInstance()

					.setWapLink(nodeId

					.getAttribute("waplink"));

					// The notify attribute replaces the textstr text, so the queued message
					// carries the notice instead.
					message.setText(nodeId

							.getAttribute("notify"));

				}

				ServerMessage.addMessage(message);

			} else if (message.getType() == 9) {

				if (body.getChildCount() > 0) {

					final XmlElement nodeId = body.childAt(

					0);

					message.setText(nodeId

							.getAttribute("notify"));

					com.talsavel.mnews.SettingsStore.getInstance()

					.setAltWapLink(nodeId

					.getAttribute("waplink"));

				}

				ServerMessage.addMessage(message);

			} else {

				ServerMessage.addMessage(message);

			}

		}

		System.gc();

	}

	/**
	 * Builds one Catalog per child of the catalogs element from its id, name and p children and
	 * puts the list under the service type, replacing any earlier list for that type. The id is
	 * trimmed, and p is true only when its text is exactly "1"; a child missing id, name or p
	 * throws.
	 */
	public final void storeCatalogs(final byte[] data,

	final int serviceType) {

		final XmlElement doc = XmlParser.parse(new ByteArrayInputStream(data),

		"UTF-8");

		final XmlNode nodes = doc.getChild("catalogs");

		final int size = nodes.getChildCount();

		final Vector catalogs = new Vector();

		for (int i = 0; i < size; i++) {

			final XmlNode child = nodes.childAt(i);

			final String id = child.getChild("id")

			.getText();

			final String name = child.getChild("name")

			.getText();

			final boolean p = "1".equals(child

					.getChild("p").getText());

			final Catalog catalog = new Catalog(

					id.trim(), name, p);

			catalogs.addElement(catalog);

		}

		this.catalogs.put(new Integer(serviceType),

				catalogs);

		System.gc();

	}

	/**
	 * Parses each child of the news element into an Article and stores the list under channelId.
	 * Because the put happens only after the loop, an nimage text that is not a number throws and
	 * leaves the cached list for that channel unchanged.
	 */
	public final void storeNews(final byte[] data, final String channelId) {

		System.out.println("channel: " + channelId);

		final Vector news = new Vector(30);

		final XmlElement doc = XmlParser.parse(new ByteArrayInputStream(data),

		"UTF-8");

		final XmlNode nodes = doc.getChild("news");

		final int size = nodes.getChildCount();

		for (int i = 0; i < size; i++) {

			final Article newsItem = new Article();

			final XmlNode child = nodes.childAt(i);

			newsItem.setId(child.getChild("id").getText());

			newsItem.setTitle(child.getChild("title")

					.getText());

			newsItem.setDescription(child.getChild("des")

					.getText());

			newsItem.setImageCount(Integer.parseInt(child

					.getChild("nimage").getText()));

			newsItem.setProviderName(child.getChild("pname")

					.getText());

			// Every article parsed for channel "2" is flagged; any other id clears the flag.
			if ("2".equals(channelId)) {

				newsItem.setInChannelTwo(true);

			} else {

				newsItem.setInChannelTwo(false);

			}

			// set has audio
			try {

				// The audio child is optional: when it is absent, the exception is swallowed and
				// the article keeps whatever hasAudio value it started with.
				newsItem.setHasAudio("1".equals(child

						.getChild("audio").getText()));

			} catch (final Exception e) {

			}

			news.addElement(newsItem);

		}

		// Drops the old list for this channel before the new one is put under the same key.
		this.removeNews(channelId);

		this.newsByChannel.put(channelId, news);

		System.gc();

	}

	/**
	 * Keeps the text of the content element; a reply without one throws before content changes.
	 */
	public final void storeContent(final byte[] data) {

		final XmlElement doc = XmlParser.parse(new ByteArrayInputStream(data),

		"UTF-8");

		this.content = doc.getChild("content").getText();

		System.gc();

	}

	/**
	 * Scans the keys for one whose int value equals serviceType and returns its list, which gives
	 * the same result as a direct lookup. Returns null when that type was never stored or after
	 * clearCatalogs.
	 */
	public final Vector getCatalogs(final int serviceType) {

		if (this.catalogs != null) {

			final Enumeration enu = this.catalogs.keys();

			while (enu.hasMoreElements()) {

				final Integer type = (Integer) enu

						.nextElement();

				if (serviceType == type.intValue()) {

					return (Vector) this.catalogs.get(type);

				}

			}

		}

		return null;

	}

	/**
	 * The same scan for news, matching with channelId.equals, so a null channelId throws once any
	 * channel is cached; returns null when the channel is absent.
	 */
	public final Vector getNews(final String channelId) {

		if (this.newsByChannel != null) {

			final Enumeration enu = this.newsByChannel.keys();

			while (enu.hasMoreElements()) {

				final String cid = (String) enu

				.nextElement();

				if (channelId

				.equals(cid)) {

					return (Vector) this.newsByChannel

					.get(cid);

				}

			}

		}

		return null;

	}

	private void removeNews(final String channelId) {

		if (this.newsByChannel != null) {

			final Enumeration enu = this.newsByChannel.keys();

			while (enu.hasMoreElements()) {

				final String cid = (String) enu

				.nextElement();

				if (channelId

				.equals(cid)) {

					this.newsByChannel.remove(cid);

				}

			}

		}

	}

	/**
	 * After this call, getCatalogs returns null for every type until storeCatalogs runs again.
	 */
	public final void clearCatalogs() {

		this.catalogs.clear();

	}

	/**
	 * After this call, getNews returns null for every channel until storeNews runs again.
	 */
	public final void clearNews() {

		this.newsByChannel.clear();

	}

	public final String getContent() {

		return content;

	}

}
