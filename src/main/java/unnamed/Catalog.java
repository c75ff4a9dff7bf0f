/*
 * Immutable news section record whose id, name and premium flag are fixed by the constructor.
 */
package unnamed;

/**
 * A news section; the list shows its name.
 */
public final class Catalog {
	private final String id;
	private final String name;
	private final boolean premium;

	public Catalog(String id, String name, boolean premium) {
		this.id = id;
		this.name = name;
		this.premium = premium;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final boolean isPremium() {
		return premium;
	}

	/**
	 * Label takes a row's text from toString, so section rows show the name.
	 */
	public final String toString() {
		return name;
	}
}
