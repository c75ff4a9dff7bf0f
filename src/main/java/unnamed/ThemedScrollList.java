/*
 * A ScrollList with fixed colours, padding and margins, a rounded bordered background, and bounds
 * that follow its content: each added item gets item spacing and the list is resized to sit above
 * the footer at three quarters of the viewport width.
 */
package unnamed;

import org.talsavel.framework.core.GameLoop;

import com.talsavel.mnews.UiConfig;
import org.talsavel.framework.core.GraphicsContext;

public final class ThemedScrollList
   extends ScrollList
{
   public ThemedScrollList()
   {
      style.setPadding(5, 5, 5, 5);
      style.setMargin(5, 5, 5, 5);
      style.setBackColor(0x130F);
      style.setTextColor(0xFFFFFF);
      style.setBorderColor(0xFFFFFF);
   }

   public final void paintBackground(GraphicsContext g)
   {
      g.setColor(style.getBorderColor());
      g.fillRoundRect(x, y, width, height, 8, 8);
      g.setColor(style.getBackColor());
      // The inner fill is inset 2 pixels, leaving a 2-pixel border in the border colour.
      g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 8, 8);
   }

   public final void addItem(Label element)
   {
      super.addItem(element);

      // The item style is set after super.addItem has already reset, so reset runs again with it.
      element.getStyle().setPadding(0, 0, 5, 5);
      element.getStyle().setMargin(0, 3, 5, 5);

      reset();

      // Short content gives a list content height plus 20 tall ending 5 pixels above the footer;
      // taller content is capped at three quarters of the viewport, ending at the footer. Viewport
      // 320 and footer 20 give top 60 and height 240.
      if(getContentHeight() > GameLoop.getInstance().getViewportHeight() - 45)
      {
         setBounds(0,
            (GameLoop.getInstance().getViewportHeight() - UiConfig.footerHeight) - (GameLoop.getInstance().getViewportHeight() * 3/4),
            (GameLoop.getInstance().getViewportWidth() * 3/4),
            (GameLoop.getInstance().getViewportHeight() * 3/4));
      }
      else
      {
         setBounds(0,
            (GameLoop.getInstance().getViewportHeight() - UiConfig.footerHeight) - getContentHeight() - 25,
            (GameLoop.getInstance().getViewportWidth() * 3/4),
            getContentHeight() + 20);
      }
   }
}
