/*
 * Plays a news item as downloaded audio frames with timed images and subtitle text. loadNews
 * starts a chain in which requestNext asks for one missing resource (scenario, first image, next
 * audio frame, later images) and onNetworkResponse stores each result and calls requestNext again.
 * A downloaded frame waits in pendingAudio until createPlayer turns it into the player. When a
 * frame ends, playerUpdate adds its length to playedOffset, starts the waiting frame and asks for
 * more. update turns playedOffset plus media time into playPosition, which moves the image and
 * subtitle lists and drives render's progress bar.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class NewsScreen extends BaseCanvas
  implements PlayerListener
{
  private Player player;
  /**
   * A downloaded audio frame not yet given to a player; requestNext fetches another frame only
   * while this is null, so at most one frame waits.
   */
  private byte[] pendingAudio = null;
  /**
   * Index of the next audio frame to request; -1 means the scenario has arrived but the first
   * image has not been tried yet, and it reaches frameCount once every frame is received.
   */
  private int frameIndex = -1;
  private long duration;
  /**
   * Current subtitle node; update advances it when playPosition passes its end time.
   */
  private PlaybackNode audioList = null;
  /**
   * Current image node, advanced the same way; nodes left behind lose their image unless they are
   * the scenario's first.
   */
  private ImageNode imageList = null;
  /**
   * Summed durations of finished frames, so playPosition keeps counting across frames instead of
   * restarting with each new player.
   */
  private long playedOffset;
  /**
   * 0 shows the progress bar, 1 the volume overlay; update returns it to 0 once 1500 ms pass after
   * the last volume key.
   */
  private int overlayMode;
  private long playPosition;
  /**
   * Bytes of all received audio frames, zeroed when a scenario arrives; with audioSize it sets the
   * width of the download part of the bar.
   */
  private long downloadedBytes;
  private long audioSize;
  private boolean paused = false;
  private org.talsavel.framework.core.ImageWrapper pauseIcon;
  private org.talsavel.framework.core.ImageWrapper speakerIcon;
  private org.talsavel.framework.core.ImageWrapper soundOffIcon;
  private org.talsavel.framework.core.ImageWrapper soundLowIcon;
  private org.talsavel.framework.core.ImageWrapper soundMidIcon;
  private org.talsavel.framework.core.ImageWrapper soundFullIcon;
  private org.talsavel.framework.core.ImageWrapper shadowImage;
  private long lastVolumeKeyTime;
  private int barHeight = 6;
  private String newsId;
  private Scenario scenario;
  private org.talsavel.framework.core.ImageWrapper highlightIcon;
  /**
   * Wrapped lines of audioList's text, built lazily in render and cleared in update when the node
   * changes, so wrapping runs once per node.
   */
  private Vector subtitleLines;
  /**
   * Set in show; the progress bars and the image request size use it, so before show they work
   * with 0.
   */
  private int screenWidth = 0;
  private int frameCount;
  /**
   * Static, so images of nodes marked as cached are shared by every NewsScreen and outlive this
   * one.
   */
  private static final Hashtable imageCache = new Hashtable();
  private String audioMimeType = "audio/mpeg";

  public NewsScreen(int width, int height)
  {
    super(width, height);

    this.overlayMode = 0;
    getSoftKeyMenu().setRightCommand(backCommand);

    getSoftKeyMenu().getStyle().setTransparent(true);

    // If an icon fails to load, the stack trace is printed and that icon and every one after it
    // stays null.
    try
    {
      this.highlightIcon = new org.talsavel.framework.core.ImageWrapper("/hl1.png");
      new org.talsavel.framework.core.ImageWrapper("/pl_play.png");
      this.pauseIcon = new org.talsavel.framework.core.ImageWrapper("/pl_pause.png");

      this.speakerIcon = new org.talsavel.framework.core.ImageWrapper("/speaker.png");
      this.soundOffIcon = new org.talsavel.framework.core.ImageWrapper("/sound_off.png");
      this.soundLowIcon = new org.talsavel.framework.core.ImageWrapper("/sound_down_1.png");
      this.soundMidIcon = new org.talsavel.framework.core.ImageWrapper("/sound_down_2.png");
      this.soundFullIcon = new org.talsavel.framework.core.ImageWrapper("/sound_full.png");

      this.shadowImage = new org.talsavel.framework.core.ImageWrapper("/shadow.png");
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }

    this.scenario = null;
    this.duration = 0L;
    BaseCanvas.mediaScreenOpened = true;
  }

  public final void show()
  {
    super.show();
    org.talsavel.framework.core.GameLoop.getInstance().getFontSet().getCurrentFont().getHeight();
    this.screenWidth = getScreenWidth();
  }

  /**
   * Turns pendingAudio into a started player and returns true; returns false when nothing waits or
   * any step fails.
   */
  private boolean createPlayer()
  {
    if (this.pendingAudio == null) {
      return false;
    }
    try
    {
      this.player = Manager.createPlayer(new ByteArrayInputStream(this.pendingAudio), this.audioMimeType);
      // Clearing the buffer here is what lets requestNext fetch the following frame while this one
      // plays.
      this.pendingAudio = null;
      this.player.addPlayerListener(this);
      this.player.realize();

      // A step of 0 keeps the stored volume but sets it on the new player.
      adjustVolume(0);
      this.player.start();
      return true;
    }
    catch (Throwable createError)
    {
      // a player created before the failing step still holds its media resources
      closePlayer(this.player);
      this.player = null;
    }return false;
  }

  private void pausePlayer()
  {
    // The flag is set even without a player; it drives the pause shade in render and the toggle in
    // onKey.
    this.paused = true;
    if (this.player == null)
      return;
    try
    {
      this.player.stop();
    }
    catch (MediaException stopError)
    {
    }
  }

  /**
   * Prefetching first lets start run from a known state; start is attempted only once prefetch
   * has been reached.
   */
  private void resumePlayer()
  {
    this.paused = false;
    if (this.player == null)
      return;
    try {
      // A failed prefetch is ignored; the state check below then skips start.
      if (this.player.getState() == Player.REALIZED)
        this.player.prefetch();
    }
    catch (MediaException prefetchError)
    {
    }
    if (this.player.getState() != Player.PREFETCHED)
      return;
    try
    {
      this.player.start();
    }
    catch (MediaException startError)
    {
    }
  }

  public final void release()
  {
    // Frees the player and its media data, then asks for garbage collection.
    releasePlayer();
    System.gc();
  }

  public final void unload()
  {
    super.unload();
    // The player is freed after the base unload, and the loader reference is dropped so no
    // download result is tied to this screen.
    releasePlayer();
    try
    {
      super.loadScreen = null;
    }
    catch (Exception clearError) {
    }
  }

  public final void update(int ticks) {
    if (super.loadScreen != null) {
      super.loadScreen.update(ticks);
    }
    // Hides the volume overlay 1500 ms after the last volume key: a key at 10000 ms keeps it until
    // 11500 ms.
    if (this.lastVolumeKeyTime + 1500L < System.currentTimeMillis()) {
      this.overlayMode = 0;
    }
    if (this.player != null) {
      // Position is updated only while playing, so it stays frozen while paused or between
      // frames.
      if ((this.player != null) && (this.player.getState() == Player.STARTED)) {
        this.playPosition = (this.playedOffset + this.player.getMediaTime());
      }
      // Clamped so the play percentage in render never goes past 100.
      if (this.playPosition > this.duration) {
        this.playPosition = this.duration;
      }

      // Only one node is passed per call, so a jump past several end times catches up over several
      // updates.
      if ((this.imageList != null) && (this.imageList.getEndTime() < this.playPosition)) {
        // the scenario's first image is kept for the idle screen
        if (this.imageList != this.scenario.getFirstImage())
        {
          this.imageList.setImage(null);
        }
        this.imageList = ((ImageNode)this.imageList.getNext());
      }

      // Clearing subtitleLines makes render wrap the new node's text.
      if ((this.audioList != null) && (this.audioList.getEndTime() < this.playPosition)) {
        this.audioList = ((PlaybackNode)this.audioList.getNext());
        this.subtitleLines = null;
      }
    }
  }

  /**
   * Each stage has its own try, so a failing stop still lets deallocate and close run; any
   * exception, including one from a null player, is ignored and the field is then cleared.
   */
  private void releasePlayer()
  {
    try
    {
      this.player.stop();
    }
    catch (Exception stopError)
    {
    }
    try {
      this.player.deallocate();
      this.player.close();
    } catch (Exception closeError) {
    }
    this.player = null;
    System.gc();
  }

  /**
   * The same teardown for a given player, used for the finished frame in playerUpdate and for a
   * failed creation in createPlayer.
   */
  private static void closePlayer(Player oldPlayer) {
    try {
      oldPlayer.stop();
    }
    catch (Exception stopError)
    {
    }
    try {
      oldPlayer.deallocate();
      oldPlayer.close();
    } catch (Exception closeError) {
    }
    System.gc();
  }

  public final void pause() {
    pausePlayer();
  }

  public final void resume() {
    resumePlayer();
  }

  /**
   * Moves the stored volume 33 per step and clamps it: from 66 one step up gives 99, from 99 it
   * gives 132 and becomes 100, from 0 one step down stays 0. The level is saved before it is set
   * on the player, so later players get it too.
   */
  private void adjustVolume(int steps) {
    int volume = com.talsavel.mnews.SettingsStore.getInstance().getVolume();
    if (volume + steps * 33 < 0)
      volume = 0;
    else if (volume + steps * 33 > 99)
      volume = 100;
    else {
      volume += steps * 33;
    }
    com.talsavel.mnews.SettingsStore.getInstance().setVolume(volume);

    VolumeControl volumeControl = null;
    if ((this.player != null) && 
      (volumeControl = (VolumeControl)((Controllable)this.player).getControl("VolumeControl")) != null) {
      volumeControl.setLevel(volume);
    }
  }

  public final void playerUpdate(Player eventPlayer, String event, Object eventData) {
    // On device loss the player is stopped and the screen marked paused; when the device returns,
    // the pause and resume pair restarts it.
    if (event.equals("deviceUnavailable")) {
      try {
        this.player.stop();
      }
      catch (Exception stopError) {
      }
      pausePlayer();
    } else if (event.equals("deviceAvailable")) {
      pausePlayer();
      resumePlayer();
    }
    // A player that reaches end of media falls back to PREFETCHED, so that state with endOfMedia
    // or closed marks a finished frame.
    switch (eventPlayer.getState()) {
    case Player.PREFETCHED:
      if (!"endOfMedia".equals(event) && !"closed".equals(event)) {
        break;
      }
      // the finished frame is dropped and the next downloaded frame takes over
      this.playedOffset += eventPlayer.getDuration();
      closePlayer(eventPlayer);
      this.player = null;
      createPlayer();

      // A new frame is requested here only when no download runs and nothing waits; otherwise the
      // requestNext in onNetworkResponse continues the chain, and the frameCount check stops it
      // after the last frame.
      if ((this.loadScreen == null) && (this.pendingAudio == null))
      {
        if (this.frameIndex < this.frameCount) {
          requestNext();
        }
      }
      break;
    case Player.STARTED:
      return;
    default:
      break;
    }
  }

  public final void render(org.talsavel.framework.core.GraphicsContext graphics)
  {
    super.paintBase(graphics, true);

    graphics.setClip(0, com.talsavel.mnews.UiConfig.headerHeight, getScreenWidth(), getScreenHeight() - com.talsavel.mnews.UiConfig.headerHeight - com.talsavel.mnews.UiConfig.footerHeight - 50);

    // The scenario's first image is the fallback picture whenever the current node's image is
    // missing or not due.
    ImageNode currentImage = null;
    if (this.scenario != null) {
      currentImage = this.scenario.getFirstImage();
    }

    graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());

    graphics.setFont(org.talsavel.framework.core.GameLoop.getInstance().getFontSet().getCurrentFont());
    graphics.setColor(0);
    int textHeight = 0;

    if (this.audioList != null)
    {
      if (this.subtitleLines == null) {
        this.subtitleLines = graphics.getCurrentFont().wrapText(this.audioList.getText(), getScreenWidth() - 10);
      }
      // Text height is 15 px plus one font height per line: 3 lines of 16 px give 63, which also
      // bounds the space left for the image.
      textHeight = 15 + this.subtitleLines.size() * graphics.getCurrentFont().getHeight();
    }
    else
    {
      // With no subtitle node a fixed caption is wrapped and measured the same way.
      Vector defaultLines = graphics.getCurrentFont().wrapText("C\u00E1c b\u1EA1n \u0111ang theo d\u00F5i b\u1EA3o tin b\u00E1o m\u1EDBi crack by user01", getScreenWidth() - 10);

      textHeight = 15 + defaultLines.size() * graphics.getCurrentFont().getHeight();
    }

    // The current node replaces the fallback only while playPosition lies in its start to end
    // window and its image has arrived.
    if ((this.imageList != null) && (this.imageList.getImage() != null) && (this.imageList.getStartTime() <= this.playPosition) && (this.playPosition <= this.imageList.getEndTime()))
    {
      currentImage = this.imageList;
    }

    if ((currentImage != null) && (currentImage.getImage() != null))
    {
      // An image that fits is centered in the free area A taller one is
      // pinned 5 px under the header.
      if (currentImage.getImage().getHeight() < getScreenHeight() - textHeight - com.talsavel.mnews.UiConfig.headerHeight - com.talsavel.mnews.UiConfig.footerHeight)
      {
        // The center y is the midpoint between header bottom and text top: header 30, screen 320,
        // footer 30 and text 63 give 15 + 227 / 2 = 128.
        graphics.drawImage(currentImage.getImage(), getScreenWidth() / 2, com.talsavel.mnews.UiConfig.headerHeight / 2 + (getScreenHeight() - textHeight - com.talsavel.mnews.UiConfig.footerHeight) / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      else
      {
        graphics.drawImage(currentImage.getImage(), getScreenWidth() / 2, com.talsavel.mnews.UiConfig.headerHeight + 5, Graphics.TOP | Graphics.HCENTER);
      }
    }

    if (this.audioList != null)
    {
      if (this.subtitleLines == null) {
        this.subtitleLines = graphics.getCurrentFont().wrapText(this.audioList.getText(), getScreenWidth() - 10);
      }
      textHeight = 15 + this.subtitleLines.size() * graphics.getCurrentFont().getHeight();
      // The band starts textHeight above the footer and is 5 px shorter, so 63 px of text gives a
      // 58 px band ending 5 px above the footer; lines start 5 px below its top.
      graphics.drawTiledImage(this.highlightIcon, 0, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - textHeight, getScreenWidth(), 10 + this.subtitleLines.size() * graphics.getCurrentFont().getHeight());
      graphics.getCurrentFont().drawLines(graphics, this.subtitleLines, 5, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - textHeight + 5, graphics.getCurrentFont().getHeight());
    }
    else {
      Vector defaultLines = graphics.getCurrentFont().wrapText("C\u00E1c b\u1EA1n \u0111ang theo d\u00F5i b\u1EA3o tin b\u00E1o m\u1EDBi crack by user01", getScreenWidth() - 10);

      textHeight = 15 + defaultLines.size() * graphics.getCurrentFont().getHeight();
      graphics.drawTiledImage(this.highlightIcon, 0, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - textHeight, getScreenWidth(), 10 + defaultLines.size() * graphics.getCurrentFont().getHeight());
      graphics.getCurrentFont().drawLines(graphics, defaultLines, 5, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - textHeight + 5, graphics.getCurrentFont().getHeight());
    }

    if (this.overlayMode == 0) {
      graphics.setColor(301508);
      graphics.drawLine(0, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - this.barHeight - 2, getScreenWidth(), getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - this.barHeight - 2);
      graphics.drawLine(0, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - 2, getScreenWidth(), getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - 2);
      graphics.setColor(10733282);
      graphics.fillRect(0, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - this.barHeight - 1, getScreenWidth(), this.barHeight - 1);
      // Both bars divide by duration or audioSize, so nothing is filled until the scenario gives a
      // duration.
      if (this.duration > 0L) {
        // bytes received so far, including the audio frame still downloading
        long received = this.downloadedBytes;
        if ((this.loadScreen != null) && (this.loadScreen.getProgress() > 0) && (this.loadScreen.currentKey.startsWith("AUDIO")))
          received += this.loadScreen.getDownloaded();

        // Download width is received bytes over audioSize times the inner width: 50000 of 200000
        // bytes on a 240 px screen gives 50000 * 238 / 200000 = 59 px.
        if ((received > 0L) && (this.audioSize > 0L)) {
          graphics.setColor(10197915);
          graphics.fillRect(1, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - this.barHeight, (int)(received * (this.screenWidth - 2) / this.audioSize), this.barHeight - 2 - 1);
        }

        // The play bar is drawn over it: position 30000 of 120000 is 25 percent, and 238 * 25 /
        // 100 = 59 px; the integer percent makes it move in whole-percent steps.
        int percent = (int)(this.playPosition * 100L / this.duration);
        graphics.setColor(366272);
        graphics.fillRect(1, getScreenHeight() - com.talsavel.mnews.UiConfig.footerHeight - this.barHeight, (this.screenWidth - 2) * percent / 100, this.barHeight - 2 - 1);
      } } else if (this.overlayMode == 1) {
      graphics.drawTiledImage(this.shadowImage, 0, 0, this.screenWidth, this.screenHeight - com.talsavel.mnews.UiConfig.footerHeight);
      graphics.drawImage(this.speakerIcon, getScreenWidth() / 2 - this.speakerIcon.getWidth() / 2 - 8, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      // Division by 33 gives four levels: 0 to 32 shows off, 33 to 65 low, 66 to 98 mid, 99 and
      // 100 full.
      int volumeLevel = com.talsavel.mnews.SettingsStore.getInstance().getVolume() / 33;
      if (volumeLevel == 0) graphics.drawImage(this.soundOffIcon, getScreenWidth() / 2 + this.speakerIcon.getWidth() / 2 + 8, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      else if (volumeLevel == 1) graphics.drawImage(this.soundLowIcon, getScreenWidth() / 2 + this.speakerIcon.getWidth() / 2 + 8, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      else if (volumeLevel == 2) graphics.drawImage(this.soundMidIcon, getScreenWidth() / 2 + this.speakerIcon.getWidth() / 2 + 8, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
      else if (volumeLevel == 3) graphics.drawImage(this.soundFullIcon, getScreenWidth() / 2 + this.speakerIcon.getWidth() / 2 + 8, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    if ((this.dialogShown) && (this.dialog != null)) {
      this.dialog.paintText(graphics, false);
    }

    // A fixed text at the bottom left stays up for as long as a download is in progress.
    if (this.loadScreen != null) {
      graphics.setColor(14671839);
      graphics.drawAnchoredText("\u0110ang t\u1EA3i...", 7, this.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
    }
    // The shade and pause icon show only when a player exists and the paused flag is set.
    if ((this.player != null) && (this.paused)) {
      graphics.drawTiledImage(this.shadowImage, 0, 0, this.screenWidth, this.screenHeight - com.talsavel.mnews.UiConfig.footerHeight);
      graphics.drawImage(this.pauseIcon, getScreenWidth() / 2, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public final void onKey(int keyCode) {
    // While a dialog is open it gets every key except -16, which is turned into a queued -32
    // press.
    if ((this.dialogShown) && (this.dialog != null)) {
      if (keyCode == -16) {
        org.talsavel.framework.core.GameLoop.getInstance().queueKeyPress(-32);
        return;
      }
      this.dialog.onKey(keyCode);
      return;
    }
    switch (keyCode)
    {
    // The first two groups each move the volume one step, show the volume overlay and restart its
    // 1500 ms timer.
    case -1:
    case -2048:
      adjustVolume(1);
      this.overlayMode = 1;
      this.lastVolumeKeyTime = System.currentTimeMillis();
      return;
    case -2:
    case -131072:
      adjustVolume(-1);
      this.overlayMode = 1;
      this.lastVolumeKeyTime = System.currentTimeMillis();
      return;
    case -16:
    case -4194304:
    case -16384:
      // The remaining codes toggle pause, but only while the volume overlay is hidden and a player
      // exists.
      if (this.overlayMode == 0)
        if (this.player != null) {
          if (!this.paused)
            pausePlayer();
          else
            resumePlayer();
        }
    }
  }

  public final void onEvent(EventMessage msg)
  {
    // Only LabelItem values that are not Label are handled; id 2 leaves this screen unless a
    // dialog is open.
    if (!(msg.getValue() instanceof Label) && (msg.getValue() instanceof LabelItem)) {
      switch (((LabelItem)msg.getValue()).getId()) {
      case 0:
        return;
      case 2:
        if (!this.dialogShown) {
          com.talsavel.mnews.ScreenManager.getInstance().pop(true, 0);
        }
        break;
      default:
        break;
      }
    }
  }

  public final void loadNews(Article article)
  {
    // Resets playback state for the new item; with scenario null, requestNext starts the chain
    // with the scenario request.
    setTitle(article.getTitle());
    getSoftKeyMenu().setLeftCommand(super.emptyCommand);
    this.newsId = article.getId();
    this.scenario = null;
    this.pendingAudio = null;
    this.playedOffset = 0L;
    this.frameIndex = -1;
    this.playPosition = 0L;
    requestNext();
  }

  // Takes a cached image if there is one; returns true when a download was started.
  private boolean loadImage(LoadScreen loader, Hashtable params, ImageNode node) {
    if ((node == null) || (node.getImage() != null)) {
      return false;
    }
    // A cache hit fills the node at once and returns false, so requestNext moves on to the next
    // item.
    if (imageCache.containsKey(node.getId())) {
      node.setImage((org.talsavel.framework.core.ImageWrapper)imageCache.get(node.getId()));
      return false;
    }

    params.put("image_id", node.getId());
    // The response key is IMAGE plus the node id, which onNetworkResponse matches against nodes
    // from imageList onward; the path carries the item id, node id and a target size.
    loader.load("IMAGE" + node.getId(), "http://news-server.example/data3/getmasimage/" + this.newsId + "/" + node.getId() + "/" + (this.screenWidth - 10) + "/" + (this.screenHeight - com.talsavel.mnews.UiConfig.headerHeight - com.talsavel.mnews.UiConfig.headerHeight), "POST", true, true, params);

    return true;
  }

  // Requests the next missing piece: scenario, first image, next audio frame, then images.
  private void requestNext()
  {
    try
    {
      // Every call takes the loader from LoadScreen.getInstance and sends token, account and item
      // id with the request.
      this.loadScreen = LoadScreen.getInstance(this);
      Hashtable params = new Hashtable();
      params.put("token", com.talsavel.mnews.SettingsStore.getInstance().getToken());
      params.put("copy_id", com.talsavel.mnews.SettingsStore.getInstance().getAccount());
      params.put("news_id", this.newsId);
      // Nothing else can be requested before the scenario, since frame count and node lists come
      // from it.
      if (this.scenario == null) {
        this.loadScreen.load("SCENARIO", "http://news-server.example/data3/getscenario", "POST", true, true, params);

        return;
      }if (this.frameIndex == -1) {
        // The first image is tried once, before any audio, so a picture is ready when playback
        // starts; later calls see frameIndex 0 or more and skip this.
        this.frameIndex = 0;
        if ((this.imageList != null) && (loadImage(this.loadScreen, params, this.imageList)))
        {
          return;
        }
      }
      if ((this.pendingAudio == null) && (this.frameIndex < this.frameCount)) {
        // The frame index goes as decimal text. The response key "AUDIO" plus index must match
        // frameIndex in onNetworkResponse.
        params.put("frame_id", String.valueOf(this.frameIndex));
        this.loadScreen.load("AUDIO" + this.frameIndex, "http://news-server.example/data3/getaudioframe", "POST", false, false, params);

        return;
      }
      // Then the current image and the one after it; images further ahead wait until update
      // advances imageList.
      if (this.imageList != null) if (loadImage(this.loadScreen, params, this.imageList))
        {
          return;
        }
      if ((this.imageList != null) && (this.imageList.getNext() != null) && loadImage(this.loadScreen, params, (ImageNode)this.imageList.getNext())) {
        return;
      }
      // Nothing left to download: no loader is held, so a frame end can request the next frame.
      this.loadScreen = null;
      return;
    }
    catch (Exception requestError)
    {
      // The error text is shown in a dialog with the back command.
      showDialog(String.valueOf(requestError), super.emptyCommand, backCommand);

      requestError.printStackTrace();
    }
    return;
  }

  public final void onNetworkResponse(String key, int status, byte[] data) {
    // The finished download's loader is let go first; a requestNext below sets it again when it
    // starts the next download.
    this.loadScreen = null;
    try {
      // Only status 7 is handled; for any other status no request is made here, and only
      // playerUpdate can restart the chain.
      if (status == 7)
      {
        if ("SCENARIO".equals(key)) {
          this.scenario = new Scenario();
          this.scenario.load(data);
          // Duration, audio size, node lists and frame count all come from the scenario, and the
          // download counter starts again at 0.
          this.duration = this.scenario.getDuration();
          this.audioSize = this.scenario.getAudioSize();
          this.downloadedBytes = 0L;
          this.audioList = this.scenario.getAudioList();
          this.imageList = this.scenario.getImageList();
          this.frameCount = this.scenario.getFrameCount();
          if (this.scenario.getTitle() != null) {
            setTitle(getTitle() + " - " + this.scenario.getTitle());
          }
          requestNext();
        } else if (key.equals("AUDIO" + this.frameIndex)) {
          this.downloadedBytes = (this.downloadedBytes + data.length);
          this.pendingAudio = data;
          this.frameIndex += 1;
          // With no player running the frame starts now, which clears pendingAudio so the
          // following frame can be fetched at once.
          if (this.player == null) {
            createPlayer();
          }
          requestNext();
        } else if (key.startsWith("IMAGE")) {
          ImageNode node = this.imageList;
          // Only nodes from the current one onward are searched, so a node already passed gets no
          // image.
          while (node != null) {
            if (key.equals("IMAGE" + node.getId())) {
              node.setImage(new org.talsavel.framework.core.ImageWrapper(data));
              // Only nodes marked cached go into the shared cache.
              if (node.isCached()) {
                imageCache.put(node.getId(), node.getImage());
              }
              break;
            }
            node = (ImageNode)node.getNext();
          }

          requestNext();
        }
      }
    }
    catch (Exception responseError)
    {
      responseError.printStackTrace();
    }
  }
}
