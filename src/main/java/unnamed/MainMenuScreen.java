/*
 * Runs the main menu: a scrolling list of six entries tagged with ids 0 to 5. Choosing an entry
 * either opens a help or about panel, or starts a chain of POST requests through one shared load
 * screen. With no stored account, a device-id request runs first; its reply triggers a message
 * request, whose reply sets accountReady and re-runs the entry kept in selectedMenu, and only then
 * is the catalog, channel, album or account request sent. Cached catalogs or news skip the network
 * and push the matching screen at once. onNetworkResponse routes each reply by its request id, and
 * onEvent also handles LabelItem events for exit, confirmation, retry and server-message links.
 */
package unnamed;

import com.talsavel.mnews.SettingsStore;
import com.talsavel.mnews.UiConfig;
import com.talsavel.mnews.MNEWS;
import com.talsavel.mnews.ScreenManager;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;
import org.talsavel.framework.core.TextResources;

/**
 * Relies on state inherited from BaseCanvas (list, dialog, dialogShown, loadScreen, barsShown),
 * which the key, paint and network methods here all read and change.
 */
public final class MainMenuScreen extends BaseCanvas {

    /**
     * Set together with exitStartTime when an exit event arrives; update polls both to close the
     * app after the goodbye dialog.
     */
    private boolean exitPending = false;
    private long exitStartTime;
    /**
     * Stays false until a MSG reply is handled, and goes false again when the last server message
     * has type 9. While false, every loader sends loadMessages instead of its own request.
     */
    private boolean accountReady = false;
    /**
     * Id of the last chosen entry. It is kept across asynchronous requests so the MSG reply and
     * the retry event can re-run the same entry.
     */
    private int selectedMenu;

    private ImageWrapper backgroundImage;
    private ImageWrapper highlightImage;
    private ImageWrapper highlightImage1;
    private ImageWrapper highlightImage2;

    /**
     * Builds the list, styles it and sizes it to fill the space between header and footer, then
     * loads the images and sets the soft keys.
     */
    public MainMenuScreen(int width, int height) {
        super(width, height);
        list = new ScrollList(this);
        ItemStyle style = new ItemStyle();
        style.setTitleFont(GameLoop.getInstance().getFontSet().getCurrentFont());
        style.setFont(GameLoop.getInstance().getFontSet().getCurrentFont());
        style.setTextColor(0xFFFFFF);
        style.setPadding(5, 5, 5, 5);
        style.setMargin(0, 2, 0, 0);
        style.setAnchor(Graphics.TOP | Graphics.LEFT);
        style.setTransparent(true);

        // onEvent dispatches on these LabelItem ids, not on list positions, so reordering the
        // items keeps each action tied to its label.
        list.addItem(new Label(new LabelItem(0, "Trang tin tức"), -1, style));
        list.addItem(new Label(new LabelItem(1, "Điểm tin"), -1, style));
        list.addItem(new Label(new LabelItem(2, "Ảnh trong ngày"), -1, style));
        list.addItem(new Label(new LabelItem(3, "Tài khoản"), -1, style));
        list.addItem(new Label(new LabelItem(4, "Hướng dẫn"), -1, style));
        list.addItem(new Label(new LabelItem(5, "Giới thiệu"), -1, style));
        list.getStyle().setPadding(0, 0, 0, 0);
        // Height is the viewport minus header and footer; for example, a 320-pixel viewport with
        // 30-pixel bars gives a 260-pixel list starting at y = 30.
        list.setBounds(0, UiConfig.headerHeight, GameLoop.getInstance().getViewportWidth(),
                GameLoop.getInstance().getViewportHeight() - UiConfig.headerHeight - UiConfig.footerHeight);
        list.getStyle().setTransparent(true);
        list.showSeparators(true);

        backgroundImage = FontSet.loadImage(UiConfig.menuFile);
        this.highlightImage = FontSet.loadImage("hl.png");
        this.highlightImage1 = FontSet.loadImage("hl1.png");
        this.highlightImage2 = FontSet.loadImage("hl2.png");
        // Every item gets the same highlight and selected images.
        for (int i = 0; i < list.items.size(); i++) {
            list.getItem(i).setHighlightImage(highlightImage);
            list.getItem(i).setSelectedImage(highlightImage1);
        }

        getSoftKeyMenu().setLeftCommand(okCommand);
        getSoftKeyMenu().setRightCommand(BaseCanvas.exitCommand);
        getSoftKeyMenu().getStyle().setTransparent(true);
    }

    /**
     * Keys go to the first layer that is active: an open dialog, then a visible load screen, then
     * the list. This keeps the list from moving under a dialog or a pending load.
     */
    public void onKey(int keyCode) {
        if (dialogShown && dialog != null) {
            // While a dialog is open, key -16 is not passed to the dialog; a -32 press is queued
            // in its place.
            if (keyCode == -16) {
                GameLoop.getInstance().queueKeyPress(-32);
                return;
            }
            dialog.onKey(keyCode);
            return;
        }
        if (loadScreen != null && loadScreen.isVisible()) {
            loadScreen.handleKey(keyCode);
            return;
        }

        // * hides or shows the bars and redraws the screen
        if (keyCode == -2097152) {
            barsShown = !barsShown;
            refresh();
        }
        // The list still gets the toggle key after the bars are flipped.
        list.handleKey(keyCode);
    }

    /**
     * After the base update, checks whether a pending exit has waited longer than the splash
     * timeout.
     */
    public void update(int deltaTime) {
        super.update(deltaTime);
        // quit once the goodbye message has been shown long enough
        if (exitPending && System.currentTimeMillis() - exitStartTime > SplashScreen.timeoutMillis) {
            GameLoop.getInstance().exitApp();
        }

    }

    /**
     * Paints the screen.
     */
    public void render(GraphicsContext g) {
        // Paints in layers from back to front: the base, then the background, the list, a visible
        // load screen, and last an open dialog on top.
        super.paintBase(g, true);

        // A bottom-centre anchor at y = viewport height minus footer height puts the image's
        // bottom edge on top of the footer, centred across the width.
        g.drawImage(backgroundImage, GameLoop.getInstance().getViewportWidth() / 2,
                GameLoop.getInstance().getViewportHeight() - UiConfig.footerHeight, Graphics.BOTTOM | Graphics.HCENTER);
        list.paintItems(g);
        if (loadScreen != null && loadScreen.isVisible()) {
            loadScreen.paint(g, true);
        }
        if (dialogShown && dialog != null) {
            dialog.paintText(g, false);

        }
    }

    /**
     * Handles two kinds of event: a Label chosen from the menu list, or a bare LabelItem sent by
     * soft keys or dialogs.
     */
    public void onEvent(EventMessage event) {
        System.out.println("MainMenuScreen.actionPerformed:Event: [" + event.getValue() + "]");
        if (event.getValue() instanceof Label) {
            Object data = ((Label) event.getValue()).getValue();
            if (data instanceof LabelItem) {
                System.out.println("MenuID=" + ((LabelItem) data).getId());
                selectedMenu = ((LabelItem) data).getId();
                // Ids 0, 1 and 2 load content, 3 opens the account, and 4 and 5 push a panel
                // screen with fixed text; any other id does nothing.
                switch (((LabelItem) data).getId()) {
                    case 2:
                        loadAlbumList(selectedMenu);
                        break;
                    case 0:
                        loadCatalog(selectedMenu);
                        break;
                    case 1:
                        loadCatalogOrNews(selectedMenu);
                        break;
                    case 5: {
                        PanelScreen ps = ScreenManager.getInstance().getPanelScreen();
                        ps.showPanel("Giới thiệu", TextResources.get("ABOUT"));
                        ps.getPanel().disableSeparators(false);
                        ScreenManager.getInstance().push(ps, 1);
                        break;
                    }
                    case 4: {
                        PanelScreen ps = ScreenManager.getInstance().getPanelScreen();
                        ps.showPanel("Hướng dẫn", TextResources.get("HELP"));
                        ps.getPanel().disableSeparators(false);
                        ScreenManager.getInstance().push(ps, 1);
                        break;
                    }
                    case 3: {
                        // Uses the same three-way gate as the loaders: no account leads to the
                        // device-id request, an account without messages leads to the message
                        // request, and otherwise the account is loaded.
                        if ("".equals(SettingsStore.getInstance().getAccount())) {
                            loadDeviceId();
                        } else if (!accountReady) {
                            loadMessages();
                        } else {
                            loadAccount();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // Returns so a Label event is never also treated as a LabelItem.
            return;
        }
        if (event.getValue() instanceof LabelItem) {
            LabelItem li = (LabelItem) event.getValue();
            switch (li.getId()) {
                case 0:
                    // Event 0 is passed on to the list as key -16.
                    list.handleKey(-16);
                    break;
                case 4:
                case 12:
                    // Records when the exit began; update closes the app once the timeout has
                    // passed, which leaves the goodbye dialog visible until then.
                    exitPending = true;
                    exitStartTime = System.currentTimeMillis();
                    try {
                        // Settings are saved before the goodbye dialog; a failed save is ignored
                        // and the exit goes on.
                        SettingsStore.getInstance().save();
                    } catch (Exception e) {
                    }
                    // Integer division rounds the traffic down, so 5000 bytes shows as 4 kb.
                    showDialog("Cảm ơn bạn đã sử dụng NewsApp\nĐã sử dụng: " + HttpDataLoader.totalBytes / 1024 + " kb", null, null);
                    break;
                case 2:
                    // Closes the dialog and puts back the menu's default soft keys.
                    dialogShown = false;
                    dialog = null;
                    getSoftKeyMenu().setLeftCommand(okCommand);
                    getSoftKeyMenu().setRightCommand(BaseCanvas.exitCommand);
                    break;
                case 1:
                    // Asks for confirmation and forces the bars visible so the confirm and back
                    // commands can be seen.
                    showDialog("Bạn có chắc muốn thoát chương trình không?", BaseCanvas.CONFIRM, BaseCanvas.backCommand);
                    barsShown = true;
                    refresh();
                    break;
                case 13:
                    // Retry: clears the screen, then re-runs only the loader for selectedMenu 0 to
                    // 3.
                    resetScreen();
                    if (selectedMenu == 3) {
                        loadAccount();
                        return;
                    }
                    if (selectedMenu == 0) {
                        loadCatalog(selectedMenu);
                        return;
                    }
                    if (selectedMenu == 1) {
                        loadCatalogOrNews(selectedMenu);
                        return;
                    }
                    if (selectedMenu == 2) {
                        loadAlbumList(selectedMenu);
                        return;
                    }
                    break;
                case 11: {
                    // Acts on the newest server message: type 10 opens the main link and resets
                    // the screen, type 9 opens the alternate link.
                    int type = ((ServerMessage) ServerMessage.getMessages().lastElement()).getType();
                    if (type == 10) {
                        BaseCanvas.openLink(SettingsStore.getInstance().getWapLink());
                        resetScreen();
                        return;
                    }
                    if (type == 9) {
                        BaseCanvas.openLink(SettingsStore.getInstance().getAltWapLink());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Disables the soft keys while the request runs; the ACC reply is turned into a TopUpScreen in
     * onNetworkResponse.
     */
    private void loadAccount() {
        getSoftKeyMenu().setEnabled(false);

        if (loadScreen == null) {
            loadScreen = LoadScreen.getInstance(this);
        }

        Hashtable params = new Hashtable();
        params.put("copy_id", SettingsStore.getInstance().getAccount());
        params.put("rid", SettingsStore.getInstance().getSecret());
        params.put("agent", "bmnt");

        loadScreen.load("ACC", "http://api.news.example/data3/getaccount", "POST", true, true, params);
    }

    /**
     * First step of the account chain; its ID reply triggers loadMessages.
     */
    private void loadDeviceId() {
        getSoftKeyMenu().setEnabled(false);

        Hashtable params2 = new Hashtable();
        params2.put("build_id", ((MNEWS) GameLoop.getInstance().getMidlet()).getBuildId());
        params2.put("version", ((MNEWS) GameLoop.getInstance().getMidlet()).getVersion());
        // Only the build id and version are always sent.
        String platform = System.getProperty("microedition.platform");
        // a Hashtable takes no null value, and a device may leave the platform undefined
        if (platform != null)
            params2.put("platform", platform);
        if (loadScreen == null) {
            loadScreen = LoadScreen.getInstance(this);
        }

        // Sets the progress to three segments, starting at step 1, to match the chain that begins
        // here (ID, then MSG, then the content request); each successful reply moves step forward
        // by one.
        loadScreen.setSegments(3);
        loadScreen.step = 1;
        loadScreen.startLoad("ID", "http://api.news.example/data3/getid", "POST", true, true, params2, true, true);
    }

    /**
     * Sends the stored account and secret; the reply sets accountReady and either shows a server
     * message or re-runs selectedMenu.
     */
    private void loadMessages() {
        getSoftKeyMenu().setEnabled(false);
        Hashtable params = new Hashtable();
        params.put("copy_id", SettingsStore.getInstance().getAccount());
        params.put("rid", SettingsStore.getInstance().getSecret());

        params.put("agent", "bmnt");
        // The three cell fields are added only when the cell id property exists. "" + turns a
        // missing country or network property into the text "null".
        String cellId = System.getProperty("com.nokia.mid.cellid");
        if (cellId != null) { // mcc, mnc, cellid

            params.put("mcc", "" + System.getProperty("com.nokia.mid.countrycode"));
            params.put("mnc", "" + System.getProperty("com.nokia.mid.networkid"));
            params.put("cellid", "" + System.getProperty("com.nokia.mid.cellid"));
        }

        if (loadScreen == null) {
            loadScreen = LoadScreen.getInstance(this);
        }

        loadScreen.startLoad("MSG", "http://api.news.example/data3/getmessage", "POST", true, true, params, true, true);
    }

    /**
     * Reuses cached catalogs for this menu when present; otherwise it goes through the account
     * gate before asking for the catalog.
     */
    private void loadCatalog(int menuId) {
        if (ApiResponseHandler.getInstance().getCatalogs(menuId) != null) {
            CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
            categoryScreen.loadCategory(selectedMenu);
            ScreenManager.getInstance().push(categoryScreen, 1);
            return;
        }
        getSoftKeyMenu().setEnabled(false);

        if ("".equals(SettingsStore.getInstance().getAccount())) {
            loadDeviceId();
        } else if (!accountReady) {
            loadMessages();
        } else {
            if (loadScreen == null) {
                loadScreen = LoadScreen.getInstance(this);
            }
            Hashtable catalogs = new Hashtable();
            catalogs.put("service", menuId + "");
            String type = "AN";
            // Menu 0 uses the request id CAT, which the response handler stores before opening the
            // category screen; other menus use AN.
            if (menuId == 0) {
                type = "CAT";
            }
            loadScreen.load(type, "http://api.news.example/data3/getcatalog", "POST", true, true, catalogs);
        }
    }

    /**
     * The cache check and the screen always use the fixed news key "2"; menuId only fills the
     * service parameter.
     */
    private void loadAlbums(int menuId) {
        if (ApiResponseHandler.getInstance().getNews("2") != null) {
            ArticleView av = ScreenManager.getInstance().getArticleView();
            av.loadChannel("2");
            ScreenManager.getInstance().push(av, 1);
            return;
        }
        getSoftKeyMenu().setEnabled(false);

        if ("".equals(SettingsStore.getInstance().getAccount())) {
            loadDeviceId();
        } else if (!accountReady) {
            loadMessages();
        } else {
            if (loadScreen == null) {
                loadScreen = LoadScreen.getInstance(this);
            }
            Hashtable catalogs = new Hashtable();
            catalogs.put("service", menuId + "");
            loadScreen.load("AL", "http://api.news.example/data3/getalbums", "POST", true, true, catalogs);
        }
    }

    /**
     * Cached news is shown at once. The soft keys are re-enabled and loadScreen is dropped here
     * because this method is also called from onNetworkResponse, which returns before its own
     * cleanup.
     */
    private void loadChannelNews() {
        if (ApiResponseHandler.getInstance().getNews("1") != null) {
            ArticleView av = ScreenManager.getInstance().getArticleView();
            av.loadChannel("1");
            ScreenManager.getInstance().push(av, 1);
            getSoftKeyMenu().setEnabled(true);
            loadScreen = null;
            return;
        }


        getSoftKeyMenu().setEnabled(false);

        if ("".equals(SettingsStore.getInstance().getAccount())) {
            loadDeviceId();
        } else if (!accountReady) {
            loadMessages();
        } else {
            // Takes a load screen instance every time, not only when none is held, and sends
            // build, account and token data for service 1.
            loadScreen = LoadScreen.getInstance(this);
            Hashtable params2 = new Hashtable();
            params2.put("build_id", ((MNEWS) GameLoop.getInstance().getMidlet()).getBuildId());
            params2.put("version", ((MNEWS) GameLoop.getInstance().getMidlet()).getVersion());
            params2.put("copy_id", SettingsStore.getInstance().getAccount());
            params2.put("token", SettingsStore.getInstance().getToken());
            params2.put("service", "1");
            loadScreen.load("CHANNEL", "http://api.news.example/data3/getnews/1", "POST", true, true, params2);
        }
    }

    /**
     * Cached catalogs with exactly one entry go straight to that channel's news; any other count
     * opens the category screen.
     */
    private void loadCatalogOrNews(int menuId) {
        if (ApiResponseHandler.getInstance().getCatalogs(menuId) != null) {
            if (ApiResponseHandler.getInstance().getCatalogs(menuId).size() != 1) {
                CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                categoryScreen.loadCategory(selectedMenu);
                ScreenManager.getInstance().push(categoryScreen, 1);
                return;
            }
            loadChannelNews();
            return;
        }
        getSoftKeyMenu().setEnabled(false);

        if ("".equals(SettingsStore.getInstance().getAccount())) {
            loadDeviceId();
        } else if (!accountReady) {
            loadMessages();
        } else {
            if (loadScreen == null) {
                loadScreen = LoadScreen.getInstance(this);
            }
            Hashtable catalogs = new Hashtable();
            catalogs.put("service", menuId + "");
            loadScreen.load("CATAN", "http://api.news.example/data3/getcatalog", "POST", true, true, catalogs);
        }
    }

    /**
     * Same rule as loadCatalogOrNews: a single cached catalog goes straight to the albums, any
     * other count opens the category screen.
     */
    private void loadAlbumList(int menuId) {
        if (ApiResponseHandler.getInstance().getCatalogs(menuId) != null) {
            if (ApiResponseHandler.getInstance().getCatalogs(menuId).size() != 1) {
                CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                categoryScreen.loadCategory(selectedMenu);
                ScreenManager.getInstance().push(categoryScreen, 1);
                return;
            }
            loadAlbums(menuId);
            return;
        }
        getSoftKeyMenu().setEnabled(false);

        if ("".equals(SettingsStore.getInstance().getAccount())) {
            loadDeviceId();
        } else if (!accountReady) {
            loadMessages();
        } else {
            if (loadScreen == null) {
                loadScreen = LoadScreen.getInstance(this);
            }
            Hashtable catalogs = new Hashtable();
            catalogs.put("service", menuId + "");
            loadScreen.load("CATAL", "http://api.news.example/data3/getalbumlist", "POST", true, true, catalogs);
        }
    }

    /**
     * Stage 4 shows the error dialog; stage 7 handles a finished download by its request id. Every
     * stage other than 7 skips to the cleanup at the end, which drops the load screen and
     * re-enables the soft keys.
     */
    public void onNetworkResponse(String id, int stage, byte[] data) {
        switch (stage) {
            case 4:
                showDialog(TextResources.get("DL_ERROR"), retryCommand, BaseCanvas.backCommand);

                break;
            case 7: {
                // The step is advanced before dispatch and taken back when the id is unknown or
                // handling throws.
                loadScreen.step++;
                try {
                    if ("ACC".equals(id)) {
                        TopUpScreen topUp = new TopUpScreen(screenWidth, screenHeight);
                        topUp.setAccount(ResponseParser.parse(data));
                        ScreenManager.getInstance().push(topUp, 1);
                        // A finished content request sets the segments back to 1 and falls through
                        // to the base handler and the cleanup.
                        loadScreen.setSegments(1);

                    } else if ("ID".equals(id)) {
                        ApiResponseHandler.handleGetId(data);
                        loadMessages();
                        // Returns without cleanup so the same load screen carries on into the
                        // message request.
                        return;
                    } else if ("MSG".equals(id)) {
                        accountReady = true;
                        ApiResponseHandler.handleMessages(data);
                        // If any server message arrived, the chain stops and the newest one is
                        // shown; type 9 also clears accountReady, so the next choice asks for
                        // messages again.
                        if (ServerMessage.getMessages().size() >= 1) {
                            loadScreen = null;
                            getSoftKeyMenu().setEnabled(true);
                            int type = ((ServerMessage) ServerMessage.getMessages().lastElement()).getType();
                            String str = ((ServerMessage) ServerMessage.getMessages().lastElement()).getText();
                            if (type == 10) {
                                showDialog(str, BaseCanvas.DONE, backCommand);
                            } else if (type == 9) {
                                accountReady = false;
                                showDialog(str, BaseCanvas.DONE, BaseCanvas.exitCommand);
                            }
                            return;
                        }

                        // With no messages, the chosen entry is re-run; now that accountReady is
                        // true, its real request is sent through the same load screen.
                        if (selectedMenu == 3) {
                            loadAccount();
                            return;
                        }
                        if (selectedMenu == 0) {
                            loadCatalog(selectedMenu);
                            return;
                        }
                        if (selectedMenu == 1) {
                            loadCatalogOrNews(selectedMenu);
                            return;
                        }
                        if (selectedMenu == 2) {
                            loadAlbumList(selectedMenu);
                        }
                        return;
                    } else if ("CAT".equals(id)) {
                        ApiResponseHandler.getInstance().storeCatalogs(data, selectedMenu);
                        CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                        categoryScreen.loadCategory(selectedMenu);
                        ScreenManager.getInstance().push(categoryScreen, 1);
                        loadScreen.setSegments(1);
                    } else if ("CHANNEL".equals(id)) {
                        ApiResponseHandler.getInstance().storeNews(data, "1");
                        ArticleView av = ScreenManager.getInstance().getArticleView();
                        av.loadChannel("1");
                        ScreenManager.getInstance().push(av, 1);
                        loadScreen.setSegments(1);
                    } else if ("AL".equals(id)) {
                        ApiResponseHandler.getInstance().storeNews(data, "2");
                        ArticleView av = ScreenManager.getInstance().getArticleView();
                        av.loadChannel("2");
                        ScreenManager.getInstance().push(av, 1);
                        loadScreen.setSegments(1);
                    } else if ("CATAN".equals(id)) {
                        ApiResponseHandler.getInstance().storeCatalogs(data, selectedMenu);
                        // A single catalog goes straight to channel news, which does its own
                        // cleanup; more than one opens the category screen.
                        if (ApiResponseHandler.getInstance().getCatalogs(selectedMenu).size() == 1) {
                            loadChannelNews();
                            return;
                        }
                        CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                        categoryScreen.loadCategory(selectedMenu);
                        ScreenManager.getInstance().push(categoryScreen, 1);
                        loadScreen.setSegments(2);
                    } else if ("CATAL".equals(id)) {
                        ApiResponseHandler.getInstance().storeCatalogs(data, selectedMenu);
                        if (ApiResponseHandler.getInstance().getCatalogs(selectedMenu).size() == 1) {
                            loadAlbums(selectedMenu);
                            return;
                        }
                        CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                        categoryScreen.loadCategory(selectedMenu);
                        ScreenManager.getInstance().push(categoryScreen, 1);
                        loadScreen.setSegments(2);
                    } else {
                        // An unrecognised id leaves the load screen and soft keys as they are.
                        loadScreen.step--;
                        return;
                    }
                } catch (Exception e) {
                    // A failed parse returns early, so the load screen stays set and the soft keys
                    // stay disabled.
                    e.printStackTrace();
                    loadScreen.step--;
                    return;
                }
            }
            // Reached only from stage-7 branches that did not return; the base handler runs before
            // the local cleanup below.
            super.onNetworkResponse(id, stage, data);
        }

        // Reached after stage 4, after any stage other than 7, and after the stage-7 branches that
        // fall through.
        loadScreen = null;
        getSoftKeyMenu().setEnabled(true);

    }
}
