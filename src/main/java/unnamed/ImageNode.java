package unnamed;

import org.talsavel.framework.core.ImageWrapper;

/**
 * A timed image of a scenario; the image itself is loaded later.
 */
public final class ImageNode extends PlaybackNode {
	private final String id;
	private final boolean cached;
	/**
	 * Stays null until setImage is called, after the scenario is parsed.
	 */
	private ImageWrapper image;

	ImageNode(long startTime, long endTime, String id, boolean cached) {
		// Image nodes carry no subtitle, so their text is null.
		super(startTime, endTime, null);
		this.id = id;
		this.cached = cached;
	}

	public final String getId() {
		return id;
	}

	/**
	 * Whether the image may be kept in the shared cache (cache="1").
	 */
	public final boolean isCached() {
		return cached;
	}

	public final ImageWrapper getImage() {
		return image;
	}

	public final void setImage(ImageWrapper image) {
		this.image = image;
	}
}
