package unnamed;

import org.talsavel.framework.core.Application;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.Image;

/**
 * Shows the splash image, then opens screen 1 after timeoutMillis.
 */
public final class SplashScreen extends BaseCanvas
{
  public static int timeoutMillis = 2000;
  private Image splashImage;
  /**
   * -1 until onShow runs. Before then the elapsed time is huge, so update would move on at once.
   */
  private long startTime = -1L;

  public SplashScreen(int width, int height) {
    super(width, height);
    this.splashImage = FontSet.loadFontResource(com.talsavel.mnews.Constants.splashImagePath);
  }

  public final void onShow() {
    this.startTime = System.currentTimeMillis();
  }

  public final void release() {
    this.splashImage = null;
    super.release();
  }

  public final void update(int ticks) {
    if (System.currentTimeMillis() - this.startTime > timeoutMillis)
      com.talsavel.mnews.ScreenManager.getInstance().openScreen(false, 1);
  }

  public final void paint(GraphicsContext graphics) {
    graphics.setClip(0, 0, Application.getInstance().getScreenWidth(), Application.getInstance().getScreenHeight());
    graphics.setColor(16121084);
    graphics.fillRect(0, 0, Application.getInstance().getScreenWidth(), Application.getInstance().getScreenHeight());
    if (this.splashImage != null)
      graphics.drawImage(this.splashImage, Application.getInstance().getScreenWidth() / 2, Application.getInstance().getScreenHeight(), 33);
  }
}
