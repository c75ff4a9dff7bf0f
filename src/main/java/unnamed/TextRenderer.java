package unnamed;

import javax.microedition.lcdui.Font;

import org.talsavel.framework.core.GraphicsContext;

/**
 * Draws text with the platform font instead of a bitmap font. face and size are ignored: 64 is
 * FACE_PROPORTIONAL and 0 is SIZE_MEDIUM.
 */
public final class TextRenderer extends AbstractFont
{
  private Font font;

  public TextRenderer(int face, int style, int size)
  {
    this.font = Font.getFont(64, style, 0);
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
    graphics.drawAnchoredText(text, x, y, 20);
  }

  /**
   * Does its own alignment and always draws with TOP|LEFT (20). 0x1 is HCENTER, 0x8 RIGHT, 0x20
   * BOTTOM and 0x2 VCENTER. Centering wins over right alignment.
   */
  public final void drawStringAligned(GraphicsContext graphics, String text, int x, int y, int anchor)
  {
    int drawX = x;
    boolean alignRight = (anchor & 0x8) > 0;
    boolean alignCenter = (anchor & 0x1) > 0;

    if (alignCenter)
      drawX = x - stringWidth(text) / 2;
    else if (alignRight) {
      drawX = x - stringWidth(text);
    }

    if ((anchor & 0x20) > 0)
      y -= this.font.getHeight();
    else if ((anchor & 0x2) > 0) {
      y -= this.font.getHeight() / 2;
    }
    graphics.drawAnchoredText(text, drawX, y, 20);
  }
}
