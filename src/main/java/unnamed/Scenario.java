package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The script of an audio news item: title, duration, audio size, frame count and the timed
 * subtitle and image nodes. The document gives times in milliseconds; they are kept in
 * microseconds, the player's unit.
 */
public final class Scenario {
	private String title;
	private long duration;
	private long audioSize;
	private int frameCount;
	private PlaybackNode audioList;
	private ImageNode imageList;

	/**
	 * Reads &lt;scenario title duration audiosize frames&gt; with &lt;audio start end&gt;subtitle&lt;/audio&gt;
	 * and &lt;image id start end cache/&gt; children; each kind is chained in document order.
	 */
	public final void load(byte[] data) {
		XmlNode root = XmlParser.parse(new ByteArrayInputStream(data), "UTF-8").getChild("scenario");
		title = root.getAttribute("title");
		// Milliseconds to microseconds: duration="2500" gives 2500000.
		duration = number(root.getAttribute("duration")) * 1000L;
		// audiosize and frames are kept as given, without scaling.
		audioSize = number(root.getAttribute("audiosize"));
		// The cast truncates a frame count beyond the int range.
		frameCount = (int) number(root.getAttribute("frames"));
		// Reset so that a second load replaces the chains instead of extending them.
		audioList = null;
		imageList = null;
		PlaybackNode lastAudio = null;
		ImageNode lastImage = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			XmlNode child = root.childAt(i);
			// Read for every child, with an absent value counting as 0. A non-numeric value throws
			// and leaves the fields set so far, including partial chains.
			long start = number(child.getAttribute("start")) * 1000L;
			long end = number(child.getAttribute("end")) * 1000L;
			// Children with other names are skipped.
			if ("audio".equals(child.getName())) {
				PlaybackNode node = new PlaybackNode(start, end, child.getText());
				node.setPrevious(lastAudio);
				if (lastAudio == null) {
					audioList = node;
				} else {
					lastAudio.setNext(node);
				}
				lastAudio = node;
			} else if ("image".equals(child.getName())) {
				ImageNode node = new ImageNode(start, end, child.getAttribute("id"),
						"1".equals(child.getAttribute("cache")));
				node.setPrevious(lastImage);
				if (lastImage == null) {
					imageList = node;
				} else {
					lastImage.setNext(node);
				}
				lastImage = node;
			}
		}
	}

	/**
	 * An absent attribute counts as 0.
	 */
	private static long number(String value) {
		// trim allows whitespace around the number; any other text makes parseLong throw.
		return value == null ? 0L : Long.parseLong(value.trim());
	}

	public final long getDuration() {
		return duration;
	}

	public final long getAudioSize() {
		return audioSize;
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final String getTitle() {
		return title;
	}

	public final PlaybackNode getAudioList() {
		return audioList;
	}

	public final ImageNode getImageList() {
		return imageList;
	}

	/**
	 * The first image node, kept for the idle screen.
	 */
	public final ImageNode getFirstImage() {
		// The same node as getImageList.
		return imageList;
	}
}
