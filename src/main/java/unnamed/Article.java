/*
 * Mutable holder of one news item's fields, filled through setters after construction with no
 * arguments.
 */
package unnamed;

/**
 * A news item of a section; the list shows its title.
 */
public final class Article {
	/**
	 * Every field stays null, 0 or false until its setter runs, and no setter checks the value it
	 * stores.
	 */
	private String id;
	private String title;
	private String description;
	private int imageCount;
	private String providerName;
	private boolean inChannelTwo;
	private boolean hasAudio;

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getImageCount() {
		return imageCount;
	}

	public final void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public final String getProviderName() {
		return providerName;
	}

	public final void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public final boolean isInChannelTwo() {
		return inChannelTwo;
	}

	public final void setInChannelTwo(boolean inChannelTwo) {
		this.inChannelTwo = inChannelTwo;
	}

	public final boolean hasAudio() {
		return hasAudio;
	}

	public final void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	/**
	 * Label takes a row's text from toString, so article rows show the title.
	 */
	public final String toString() {
		return title;
	}
}
