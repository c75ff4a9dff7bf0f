/*
 * Holds the font roles the interface uses and loads three bitmap fonts from resources; the
 * selected and current roles share the title font. If any font constructor throws, every role is
 * reset to TextRenderer fonts.
 */
package unnamed;

public class FontSet {
	public static boolean fontsLoaded = false;

	protected AbstractFont baseFont;

	protected AbstractFont titleFont;

	protected AbstractFont highlightFont;

	protected AbstractFont currentFont;

	protected AbstractFont selectedFont;

	protected FontSet() {
		loadFonts();
	}

	protected void loadFonts() {
		try {
			// A missing resource does not throw in BitmapFont, so only read failures reach the
			// fallback. The fallback also replaces any fonts already loaded.
			this.baseFont = new BitmapFont("/cFont.bmf");
			this.highlightFont = new BitmapFont("/cFontHL.bmf");
			this.titleFont = new BitmapFont("/tFont.bmf");
			this.selectedFont = this.titleFont;
			this.currentFont = this.titleFont;
		} catch (Exception loadException) {
			useFallbackFonts();
		}
	}

	protected final void useFallbackFonts() {
		this.baseFont = new TextRenderer(32, 0, 0);

		this.titleFont = new TextRenderer(32, 1, 0);
		this.selectedFont = this.titleFont;
		this.highlightFont = this.selectedFont;
		this.currentFont = this.titleFont;
	}

	public final AbstractFont getBaseFont() {
		return this.baseFont;
	}

	public final AbstractFont getHighlightFont() {
		return this.highlightFont;
	}

	public final AbstractFont getTitleFont() {
		return this.titleFont;
	}

	public final AbstractFont getSelectedFont() {
		return this.selectedFont;
	}

	public final AbstractFont getCurrentFont() {
		return this.currentFont;
	}

	/**
	 * Prefixes the name with "/" and returns null on any failure.
	 */
	public static org.talsavel.framework.core.ImageWrapper loadImage(String fileName) {
		try {
			return new org.talsavel.framework.core.ImageWrapper("/" + fileName);
		} catch (Throwable e) {
		}
		return null;
	}
}
