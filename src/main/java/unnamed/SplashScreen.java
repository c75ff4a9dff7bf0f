/*
 * Shows a logo on a filled background and, once a time limit passes after show, returns the screen
 * stack to its root. show records the start time, update compares elapsed time with timeoutMillis,
 * and render draws the logo.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;

public final class SplashScreen extends BaseCanvas
{
  /**
   * Static and public, so one value applies to every splash screen.
   */
  public static int timeoutMillis = 2000;
  private ImageWrapper splashImage;
  /**
   * -1 until show runs. Before then the elapsed time is huge, so update would move on at once.
   */
  private long startTime = -1L;

  public SplashScreen(int width, int height) {
    super(width, height);
    this.splashImage = FontSet.loadImage(com.talsavel.mnews.UiConfig.logoFile);
  }

  public final void show() {
    this.startTime = System.currentTimeMillis();
  }

  public final void release() {
    this.splashImage = null;
    super.release();
  }

  public final void update(int ticks) {
    // More than timeoutMillis milliseconds since show pops the stack back to the root screen.
    if (System.currentTimeMillis() - this.startTime > timeoutMillis)
      com.talsavel.mnews.ScreenManager.getInstance().popToRoot(false, 1);
  }

  public final void render(GraphicsContext graphics) {
    graphics.setClip(0, 0, GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
    graphics.setColor(16121084);
    graphics.fillRect(0, 0, GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
    if (this.splashImage != null)
      graphics.drawImage(this.splashImage, GameLoop.getInstance().getViewportWidth() / 2, GameLoop.getInstance().getViewportHeight(), Graphics.BOTTOM | Graphics.HCENTER);
  }
}
