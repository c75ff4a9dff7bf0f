package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GraphicsContext;

/**
 * Draws text with the platform font instead of a bitmap font. face and size are ignored: the font is
 * always the proportional face in the medium size.
 */
public final class TextRenderer extends AbstractFont
{
  private Font font;

  public TextRenderer(int face, int style, int size)
  {
    this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_MEDIUM);
  }

  public final int stringWidth(String text) {
    return this.font.stringWidth(text);
  }

  public final int charWidth(char character) {
    return this.font.charWidth(character);
  }

  public final int getHeight() {
    return this.font.getHeight();
  }

  public final Font getFont() {
    return this.font;
  }

  public final void drawString(GraphicsContext graphics, String text, int x, int y)
  {
    graphics.setFont(this);
    graphics.drawAnchoredText(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Does its own alignment and always draws with TOP|LEFT. Centering wins over right alignment.
   */
  public final void drawStringAligned(GraphicsContext graphics, String text, int x, int y, int anchor)
  {
    int drawX = x;
    boolean alignRight = (anchor & Graphics.RIGHT) > 0;
    boolean alignCenter = (anchor & Graphics.HCENTER) > 0;

    if (alignCenter)
      drawX = x - stringWidth(text) / 2;
    else if (alignRight) {
      drawX = x - stringWidth(text);
    }

    if ((anchor & Graphics.BOTTOM) > 0)
      y -= this.font.getHeight();
    else if ((anchor & Graphics.VCENTER) > 0) {
      y -= this.font.getHeight() / 2;
    }
    graphics.drawAnchoredText(text, drawX, y, Graphics.TOP | Graphics.LEFT);
  }
}
