/*
 * Shows one article's title, provider and description in a scrollable panel and lets the user step
 * to the previous or next article of the same section with a sliding animation. showArticle builds
 * the panel text, fetches the section's article list and finds the article's position in it. onKey
 * moves that position, keeps a copy of the outgoing panel in sidePanel and sets slideOffset, which
 * render halves on each paint. The detail command goes through requestContent, which either shows
 * a renewal dialog or starts a POST through the load screen, and onNetworkResponse then stores the
 * reply and pushes the dialog screen. Renewal sends an SMS, and setSmsState reports its progress
 * in dialogs.
 */
package unnamed;

import com.talsavel.mnews.MNEWS;
import com.talsavel.mnews.ScreenManager;
import com.talsavel.mnews.SettingsStore;
import com.talsavel.mnews.UiConfig;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;
import org.talsavel.framework.core.TextResources;

public class ArticleDetailScreen
   extends PanelScreen
{
   protected Catalog section;
   protected Article article;
   /**
    * Position of article in articles; indexOf gives -1 when the article is not in the list.
    */
   protected int articleIndex = 0;
   /**
    * The section's article list, fetched again on every showArticle call.
    */
   protected Vector articles;

   /**
    * Left soft key; choosing it, or the keys in onKey that forward to it, calls requestContent.
    */
   private LabelItem detailCommand = new LabelItem(0, "Chi tiết");
   /**
    * Offered only in the dialog requestContent shows for a registered account in status 2;
    * choosing it sends the renewal SMS.
    */
   private LabelItem renewCommand = new LabelItem(0, "Gia Hạn");

   private ImageWrapper leftArrowIcon;
   private ImageWrapper rightArrowIcon;

   /**
    * Copy of the outgoing panel, painted beside the incoming one while slideOffset is non-zero.
    */
   private ScrollableText sidePanel;
   /**
    * Horizontal shift of the current panel in pixels: positive slides it in from the right,
    * negative from the left. render halves it each frame, so 240 goes 120, 60, 30, 15, 7, 3, 1, 0.
    */
   private int slideOffset = 0;
   /**
    * Whether the panel needed a scrollbar at the last layout; render restores the scrollbar from
    * this once a slide stops.
    */
   private boolean scrollable;

   public ArticleDetailScreen(int width, int height)
   {
      super(width, height);

      getSoftKeyMenu().setLeftCommand(detailCommand);

      // rightArrowIcon is loaded first, so a failure on either image leaves leftArrowIcon null,
      // and render then skips both arrows.
      try
      {
         rightArrowIcon = new ImageWrapper("/icon/rarrow.png");
         leftArrowIcon = new ImageWrapper("/icon/larrow.png");
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public final void showArticle(Catalog aSection, Article aArticle)
   {
      section = aSection;
      article = aArticle;

      // Panel text: a '$' before the title, the provider name on its own line, then a '$' before
      // the description.
      StringBuffer content = new StringBuffer();
      content.append("$")
         .append(article.getTitle())
         .append("\n")
         .append(article.getProviderName())
         .append("\n$")
         .append(article.getDescription());

      showPanel(section.getName(), content.toString());
      adjustPanel(20);

      // Read from the handler each time so articleIndex always refers to this section's current
      // list.
      articles = ApiResponseHandler.getInstance().getNews(aSection.getId());
      articleIndex = articles.indexOf(aArticle);

      // Runs last so the new panel gets its bounds and scrollable is refreshed for it.
      layoutPanel();
   }

   public void render(GraphicsContext g)
   {
      super.paintBase(g, true);

      if (sidePanel != null && slideOffset != 0)
      {
         // The old panel is drawn one screen width to the side of the incoming panel and moves
         // along with it, until the slide ends.
         int s = 0;
         // Example with width 240 moving forward: at slideOffset 240, s is 0, so the old panel
         // stays at x 0 while the new one starts at 240; at 120 the old panel is at -120 and the
         // new one at 120.
         if (slideOffset > 0)
         {
            s = getScreenWidth() - slideOffset;
         }
         else if (slideOffset < 0)
         {
            s = -getScreenWidth() - slideOffset;
         }
         g.translate(-s, 0);
         sidePanel.paintText(g, false);
         g.translate(s, 0);
      }

      g.translate(slideOffset, 0);
      if (panel != null)
      {
         // The scrollbar is hidden during a slide so it does not travel sideways with the text.
         if (slideOffset != 0)
         {
            panel.setScrollbarShown(false);
         }
         else
         {
            panel.setScrollbarShown(scrollable);
         }
         panel.paintText(g, true);
      }
      // Translation is undone so the dialog, load screen and arrows paint in screen coordinates.
      g.translate(-slideOffset, 0);

      if (dialogShown && dialog != null) //Have sub dialog
      {
         dialog.paintText(g, false);
      }

      // A visible load screen is painted last and the method returns early, so slideOffset is not
      // halved and the arrows are not drawn.
      if (loadScreen != null && loadScreen.isVisible())
      {
         loadScreen.paint(g, false);
         return;
      }

      slideOffset /= 2;

      if (barsShown)
      {
         // Arrows appear only on screens wider than 176 pixels: left only when an earlier article
         // exists, right only when a later one does.
         if ((leftArrowIcon != null) && (screenWidth > 176))
         {
            g.setClip(0, 0, screenWidth, screenHeight);
            // arrows beside the horizontal center, vertically centered on the footer
            if (articleIndex > 0)
            {
               // The arrows sit on either side of the centre line.
               g.drawImage(leftArrowIcon, screenWidth / 2 - 2,
                  getScreenHeight() - UiConfig.footerHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
            }
            if (articleIndex < articles.size() - 1)
            {
               g.drawImage(rightArrowIcon, getScreenWidth() / 2 + 2,
                  getScreenHeight() - UiConfig.footerHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }
         }
      }
   }

   public void onKey(int keyCode)
   {
      // An open dialog takes every key; key -16 is turned into a queued press of key -32 instead
      // of being passed on.
      if (dialogShown && dialog != null)
      {
         //Sub dialog is active
         if (keyCode == -16)
         {
            GameLoop.getInstance().queueKeyPress(-32);
         }
         else
         {
            dialog.onKey(keyCode);
         }
         return;
      }
      else if (loadScreen != null && loadScreen.isVisible())
      {
         loadScreen.handleKey(keyCode);
         return;
      }

      switch (keyCode)
      {
         // Key -4 steps to the previous article and -8 to the next: each copies the current panel,
         // rebuilds through showArticle, which sets articleIndex again from indexOf, then sets
         // slideOffset to a full screen width so the new panel slides in from that side.
         case -4:
            if (articleIndex > 0)
            {
               articleIndex--;

               sidePanel = panel.copy();
               article = (Article)articles.elementAt(articleIndex);
               showArticle(section, article);

               slideOffset = -getScreenWidth();
            }
            break;

         case -8:
            if (articleIndex < articles.size() - 1)
            {
               articleIndex++;

               sidePanel = panel.copy();
               article = (Article)articles.elementAt(articleIndex);
               showArticle(section, article);

               slideOffset = getScreenWidth();
            }
            break;

         // Both codes act like the detail soft key.
         case -16384:
         case -16:
            onEvent(new EventMessage(detailCommand));
            break;

         // Toggles the header and footer bars; layoutPanel then sizes the panels to the area
         // between the bars or to the whole screen.
         case -2097152:
            barsShown = !barsShown;
            layoutPanel();
            break;

         // Any other key is passed to the panel.
         default:
            panel.onKey(keyCode);
      }
   }

   public void onEvent(EventMessage event)
   {
      if (!(event.getValue() instanceof LabelItem))
      {
         return;
      }

      LabelItem item = (LabelItem)event.getValue();
      if (item == detailCommand)
      {
         requestContent();
         return;
      }

      // Back closes an open dialog and restores the detail soft key; otherwise it passes
      // articleIndex to the article view's moveSelection and pops this screen.
      if (item == backCommand)
      {
         if (dialogShown) //sub dialog is active
         {
            closeDialog();
            getSoftKeyMenu().setLeftCommand(detailCommand);
         }
         else
         {
            ScreenManager.getInstance().getArticleView().moveSelection(articleIndex);
            loadScreen = null;
            ScreenManager.getInstance().pop(false, 0);
         }
         return;
      }

      // OK is offered by the dialog setSmsState shows after a successful renewal; it closes it and
      // requests the content again.
      if (item == okCommand)
      {
         closeDialog();
         requestContent();
         return;
      }

      // The SMS body is the pack description, a space and the account, sent to the pack's number.
      if (item == renewCommand)
      {
         PriceInfo priceInfo = SettingsStore.getInstance().getNewsPackPrice();
         String text = priceInfo.getDescription() +" "+ SettingsStore.getInstance().getAccount();
         String serviceNumber = priceInfo.getNumber();

         sendSms(text, serviceNumber, -1);
         return;
      }
   }

   private void requestContent()
   {
      // A registered account in status 2 gets the stored notice with renew and back choices
      // instead of a request.
      if (SettingsStore.getInstance().isRegistered() && SettingsStore.getInstance().getStatus() == 2)
      {
         showDialog(SettingsStore.getInstance().getNotifyMessage(), renewCommand, backCommand);
         return;
      }

      // Soft keys stay disabled until onNetworkResponse re-enables them.
      getSoftKeyMenu().setEnabled(false);
      loadScreen = LoadScreen.getInstance(this);
      // Request parameters: the midlet's build id and version, the account as copy_id, and the
      // stored token.
      Hashtable params = new Hashtable();
      params.put("build_id", ((MNEWS) GameLoop.getInstance().getMidlet()).getBuildId());
      params.put("version", ((MNEWS) GameLoop.getInstance().getMidlet()).getVersion());
      params.put("copy_id", SettingsStore.getInstance().getAccount());
      params.put("token", SettingsStore.getInstance().getToken());

      // Tagged "DETAIL" so onNetworkResponse can pick out this reply; the article id ends the
      // request path.
      loadScreen.load("DETAIL", "http://news.example/data3/getcontent/"+ article.getId(), "POST", true, true, params);
      loadScreen.setVisible(true);
   }

   public void onNetworkResponse(String param, int status, byte[] data)
   {
      switch (status)
      {
         // Status 7 with the DETAIL tag stores the body, reads the content back and pushes the
         // dialog screen with it; a storeContent failure is swallowed, so whatever content the
         // handler then returns is shown. Other tags return at once, leaving loadScreen and the
         // soft keys as they are.
         case 7:
            if ("DETAIL".equals(param))
            {
               try
               {
                  ApiResponseHandler.getInstance().storeContent(data);
               }
               catch (Exception e)
               { }

               DialogScreen result = ScreenManager.getInstance().getDialogScreen();
               result.setContent(section, article, ApiResponseHandler.getInstance().getContent());
               ScreenManager.getInstance().push(result, -1);
               super.onNetworkResponse(param, status, data);
            }
            else
            {
               return;
            }
            break;

         // Statuses 3 and 5 only log; they still reach the code below that drops the load screen
         // and re-enables the soft keys.
         case 3:
         case 5:
            System.out.println("I'm hereeeee CANCELED");
            break;

         // Status 4 shows the network error text with a back choice.
         case 4:
            showDialog(TextResources.get("NET_ERROR"), emptyCommand, backCommand);
            break;
      }
      // Clearing loadScreen stops render and onKey from routing to it.
      loadScreen = null;
      getSoftKeyMenu().setEnabled(true);
   }

   public void show()
   {
   }

   public final void unload()
   {
   }

   public final void release()
   {
   }

   public final void layoutPanel()
   {
      // With bars shown both panels fill the area between header and footer, otherwise the whole
      // screen; sidePanel gets the same bounds so the two line up during a slide.
      if (barsShown)
      {
         panel.setBounds(0, UiConfig.headerHeight, screenWidth, screenHeight - UiConfig.headerHeight - UiConfig.footerHeight);
         if (sidePanel != null)
         {
            sidePanel.setBounds(0, UiConfig.headerHeight, screenWidth, screenHeight - UiConfig.headerHeight - UiConfig.footerHeight);
         }
      }
      else
      {
         panel.setBounds(0, 0, screenWidth, screenHeight);
         if (sidePanel != null)
         {
            sidePanel.setBounds(0, 0, screenWidth, screenHeight);
         }
      }
      // Cached so render can show the scrollbar again once a slide has finished.
      scrollable = panel.isScrollbarShown();
   }

   protected final void setSmsState(int result)
   {
      // -1 replaces the sending dialog with a failure message, 0 shows a wait dialog, and 1 stores
      // status "0" and offers OK, which onEvent turns into a new content request.
      switch (result)
      {
         case -1:
            closeDialog();
            showDialog("Không gửi được tin nhắn, vui lòng thử lại.", emptyCommand, backCommand);
            break;

         case 0:
            showDialog("Đang gửi tin, vui lòng chờ.", emptyCommand, emptyCommand);
            break;

         case 1:
            closeDialog();
            SettingsStore.getInstance().setStatus("0");
            showDialog("Bạn đã gia hạn thành công, vui lòng "
               +"bấm phím OK để tiếp tục.", okCommand, emptyCommand);
            break;
      }
   }
}
