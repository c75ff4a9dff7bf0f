package unnamed;

import com.talsavel.mnews.AppData;
import com.talsavel.mnews.Layout;
import com.talsavel.mnews.MNEWS;
import com.talsavel.mnews.ScreenManager;

import java.util.Hashtable;

import org.talsavel.framework.core.Engine;
import org.talsavel.framework.core.Graphics;
import org.talsavel.framework.core.Image;
import org.talsavel.framework.core.Settings;
import org.talsavel.framework.core.Strings;

public final class MainMenuScreen extends BaseScreen implements CommandListener {

    private boolean exitPending = false;
    private long exitStartTime;
    private boolean accountReady = false;
    private int selectedMenu;

    private Image backgroundImage;
    private Image highlightImage;
    private Image highlightImage1;
    private Image highlightImage2;

    public MainMenuScreen(int width, int height) {
        super(width, height);
        menuList = new ScrollList(this);
        ItemStyle style = new ItemStyle();
        style.setTitleFont(Engine.getInstance().getFonts().getDefaultFont());
        style.setFont(Engine.getInstance().getFonts().getDefaultFont());
        style.setTextColor(0xFFFFFF);
        style.setPadding(5, 5, 5, 5);
        style.setMargin(0, 2, 0, 0);
        style.setSpacing(20);
        style.setFocusable(true);

        menuList.addItem(new Event(new MenuData(0, "Trang tin tức"), -1, style));
        menuList.addItem(new Event(new MenuData(1, "Điểm tin"), -1, style));
        menuList.addItem(new Event(new MenuData(2, "Ảnh trong ngày"), -1, style));
        menuList.addItem(new Event(new MenuData(3, "Tài khoản"), -1, style));
        menuList.addItem(new Event(new MenuData(4, "Hướng dẫn"), -1, style));
        menuList.addItem(new Event(new MenuData(5, "Giới thiệu"), -1, style));
        menuList.getStyle().setPadding(0, 0, 0, 0);
        menuList.setBounds(0, Layout.headerHeight, Engine.getInstance().getWidth(),
                Engine.getInstance().getHeight() - Layout.headerHeight - Layout.footerHeight);
        menuList.getStyle().setFocusable(true);
        menuList.showSeparators(true);

        backgroundImage = ResourceLoader.loadFontResource(Layout.backgroundImageName);
        this.highlightImage = ResourceLoader.loadFontResource("hl.png");
        this.highlightImage1 = ResourceLoader.loadFontResource("hl1.png");
        this.highlightImage2 = ResourceLoader.loadFontResource("hl2.png");
        for (int i = 0; i < menuList.items.size(); i++) {
            menuList.getItem(i).setHighlightImage(highlightImage);
            menuList.getItem(i).setSelectedImage(highlightImage1);
        }

        getMenu().setState(mainState);
        getMenu().setTitle(BaseCanvas.MENU);
        getMenu().getSoftKeys().setEnabled(true);
    }

    public void keyPressed(int keyCode) {
        if (panelShown && overlay != null) {
            if (keyCode == -16) {
                Engine.getInstance().postKey(-32);
                return;
            }
            overlay.onKey(keyCode);
            return;
        }
        if (loadScreen != null && loadScreen.isVisible()) {
            loadScreen.handleKey(keyCode);
            return;
        }

        // this key toggles the font setting and redraws the screen
        if (keyCode == -2097152) {
            Settings.useSystemFont = !Settings.useSystemFont;
            refreshScreen();
        }
        menuList.handleKey(keyCode);
    }

    public void update(int deltaTime) {
        super.update(deltaTime);
        // quit once the goodbye message has been shown long enough
        if (exitPending && System.currentTimeMillis() - exitStartTime > SplashScreen.timeoutMillis) {
            Engine.getInstance().exit();
        }

    }

    /**
     * Paints the screen.
     */
    public void paint(Graphics g) {
        super.paintBase(g, true);

        // 33: anchored at horizontal centre and bottom
        g.drawImage(backgroundImage, Engine.getInstance().getWidth() / 2,
                Engine.getInstance().getHeight() - Layout.footerHeight, 33);
        menuList.paintItems(g);
        if (loadScreen != null && loadScreen.isVisible()) {
            loadScreen.paint(g, true);
        }
        if (panelShown && overlay != null) {
            overlay.paint2(g, false);

        }
    }

    public void onEvent(EventMessage event) {
        System.out.println("MainMenuScreen.actionPerformed:Event: [" + event.getValue() + "]");
        if (event.getValue() instanceof Event) {
            Object data = ((Event) event.getValue()).getData();
            if (data instanceof MenuData) {
                System.out.println("MenuID=" + ((MenuData) data).getId());
                selectedMenu = ((MenuData) data).getId();
                switch (((MenuData) data).getId()) {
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
                        ps.showPanel("Giới thiệu", Strings.get("ABOUT"));
                        ps.getPanel().disableSeparators(false);
                        ScreenManager.getInstance().showScreen(ps, 1);
                        break;
                    }
                    case 4: {
                        PanelScreen ps = ScreenManager.getInstance().getPanelScreen();
                        ps.showPanel("Hướng dẫn", Strings.get("HELP"));
                        ps.getPanel().disableSeparators(false);
                        ScreenManager.getInstance().showScreen(ps, 1);
                        break;
                    }
                    case 3: {
                        if ("".equals(AppData.getInstance().getCopyId())) {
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

            return;
        }
        if (event.getValue() instanceof LabelItem) {
            LabelItem li = (LabelItem) event.getValue();
            switch (li.getId()) {
                case 0:
                    menuList.handleKey(-16);
                    break;
                case 4:
                case 12:
                    exitPending = true;
                    exitStartTime = System.currentTimeMillis();
                    try {
                        AppData.getInstance().save();
                    } catch (Exception e) {
                    }
                    showDialog("Cảm ơn bạn đã sử dụng NewsApp\nĐã sử dụng: " + HttpDataLoader.totalBytes / 1024 + " kb", null, null);
                    break;
                case 2:
                    panelShown = false;
                    overlay = null;
                    getMenu().setState(mainState);
                    getMenu().setTitle(BaseCanvas.MENU);
                    break;
                case 1:
                    showDialog("Bạn có chắc muốn thoát chương trình không?", BaseCanvas.CONFIRM, BaseCanvas.CANCEL);
                    Settings.useSystemFont = true;
                    refreshScreen();
                    break;
                case 13:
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
                    int type = ((Message2) Message2.getInstance().getMessages().lastElement()).getType();
                    if (type == 10) {
                        BaseCanvas.setText(AppData.getInstance().getErrorNotice());
                        resetScreen();
                        return;
                    }
                    if (type == 9) {
                        BaseCanvas.setText(AppData.getInstance().getInfoNotice());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void loadAccount() {
        getMenu().setEnabled(false);

        if (loadScreen == null) {
            loadScreen = LoadScreen.getInstance(this);
        }

        Hashtable params = new Hashtable();
        params.put("copy_id", AppData.getInstance().getCopyId());
        params.put("rid", AppData.getInstance().getRid());
        params.put("agent", "bmnt");

        loadScreen.load("ACC", "http://api.news.example/data3/getaccount", "POST", true, true, params);
    }

    private void loadDeviceId() {
        getMenu().setEnabled(false);

        Hashtable params2 = new Hashtable();
        params2.put("build_id", ((MNEWS) Engine.getInstance().getMidlet()).getBuildId());
        params2.put("version", ((MNEWS) Engine.getInstance().getMidlet()).getVersion());
        params2.put("platform", System.getProperty("microedition.platform"));
        if (loadScreen == null) {
            loadScreen = LoadScreen.getInstance(this);
        }

        loadScreen.setSegments(3);
        loadScreen.step = 1;
        loadScreen.startLoad("ID", "http://api.news.example/data3/getid", "POST", true, true, params2, true, true);
    }

    private void loadMessages() {
        getMenu().setEnabled(false);
        Hashtable params = new Hashtable();
        params.put("copy_id", AppData.getInstance().getCopyId());
        params.put("rid", AppData.getInstance().getRid());

        params.put("agent", "bmnt");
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

    private void loadCatalog(int menuId) {
        if (ApiResponseHandler.getInstance().getCatalogs(menuId) != null) {
            CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
            categoryScreen.loadCategory(selectedMenu);
            ScreenManager.getInstance().showScreen(categoryScreen, 1);
            return;
        }
        getMenu().setEnabled(false);

        if ("".equals(AppData.getInstance().getCopyId())) {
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
            if (menuId == 0) {
                type = "CAT";
            }
            loadScreen.load(type, "http://api.news.example/data3/getcatalog", "POST", true, true, catalogs);
        }
    }

    private void loadAlbums(int menuId) {
        if (ApiResponseHandler.getInstance().getNews("2") != null) {
            ArticleView av = ScreenManager.getInstance().getArticleView();
            av.loadChannel("2");
            ScreenManager.getInstance().showScreen(av, 1);
            return;
        }
        getMenu().setEnabled(false);

        if ("".equals(AppData.getInstance().getCopyId())) {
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

    private void loadChannelNews() {
        if (ApiResponseHandler.getInstance().getNews("1") != null) {
            ArticleView av = ScreenManager.getInstance().getArticleView();
            av.loadChannel("1");
            ScreenManager.getInstance().showScreen(av, 1);
            getMenu().setEnabled(true);
            loadScreen = null;
            return;
        }


        getMenu().setEnabled(false);

        if ("".equals(AppData.getInstance().getCopyId())) {
            loadDeviceId();
        } else if (!accountReady) {
            loadMessages();
        } else {
            loadScreen = LoadScreen.getInstance(this);
            Hashtable params2 = new Hashtable();
            params2.put("build_id", ((MNEWS) Engine.getInstance().getMidlet()).getBuildId());
            params2.put("version", ((MNEWS) Engine.getInstance().getMidlet()).getVersion());
            params2.put("copy_id", AppData.getInstance().getCopyId());
            params2.put("token", AppData.getInstance().getToken());
            params2.put("service", "1");
            loadScreen.load("CHANNEL", "http://api.news.example/data3/getnews/1", "POST", true, true, params2);
        }
    }

    private void loadCatalogOrNews(int menuId) {
        if (ApiResponseHandler.getInstance().getCatalogs(menuId) != null) {
            if (ApiResponseHandler.getInstance().getCatalogs(menuId).size() != 1) {
                CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                categoryScreen.loadCategory(selectedMenu);
                ScreenManager.getInstance().showScreen(categoryScreen, 1);
                return;
            }
            loadChannelNews();
            return;
        }
        getMenu().setEnabled(false);

        if ("".equals(AppData.getInstance().getCopyId())) {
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

    private void loadAlbumList(int menuId) {
        if (ApiResponseHandler.getInstance().getCatalogs(menuId) != null) {
            if (ApiResponseHandler.getInstance().getCatalogs(menuId).size() != 1) {
                CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                categoryScreen.loadCategory(selectedMenu);
                ScreenManager.getInstance().showScreen(categoryScreen, 1);
                return;
            }
            loadAlbums(menuId);
            return;
        }
        getMenu().setEnabled(false);

        if ("".equals(AppData.getInstance().getCopyId())) {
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

    public void onResponse(String id, int stage, byte[] data) {
        switch (stage) {
            case 4:
                showDialog(Strings.get("DL_ERROR"), errorType, BaseCanvas.CANCEL);

                break;
            case 7: {
                loadScreen.step++;
                try {
                    if ("ACC".equals(id)) {
                        TopUpScreen topUp = new TopUpScreen(screenWidth, screenHeight);
                        topUp.setAccount(ResponseParser.parse(data));
                        ScreenManager.getInstance().showScreen(topUp, 1);
                        loadScreen.setSegments(1);

                    } else if ("ID".equals(id)) {
                        ApiResponseHandler.getInstance().handleGetId(data);
                        loadMessages();
                        return;
                    } else if ("MSG".equals(id)) {
                        accountReady = true;
                        ApiResponseHandler.getInstance().handleMessages(data);
                        if (Message2.getInstance().getMessages().size() >= 1) {
                            loadScreen = null;
                            getMenu().setEnabled(true);
                            int type = ((Message2) Message2.getInstance().getMessages().lastElement()).getType();
                            String str = ((Message2) Message2.getInstance().getMessages().lastElement()).getText();
                            if (type == 10) {
                                showDialog(str, BaseCanvas.DONE, defaultButton);
                            } else if (type == 9) {
                                accountReady = false;
                                showDialog(str, BaseCanvas.DONE, BaseCanvas.MENU);
                            }
                            return;
                        }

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
                        ScreenManager.getInstance().showScreen(categoryScreen, 1);
                        loadScreen.setSegments(1);
                    } else if ("CHANNEL".equals(id)) {
                        ApiResponseHandler.getInstance().storeNews(data, "1");
                        ArticleView av = ScreenManager.getInstance().getArticleView();
                        av.loadChannel("1");
                        ScreenManager.getInstance().showScreen(av, 1);
                        loadScreen.setSegments(1);
                    } else if ("AL".equals(id)) {
                        ApiResponseHandler.getInstance().storeNews(data, "2");
                        ArticleView av = ScreenManager.getInstance().getArticleView();
                        av.loadChannel("2");
                        ScreenManager.getInstance().showScreen(av, 1);
                        loadScreen.setSegments(1);
                    } else if ("CATAN".equals(id)) {
                        ApiResponseHandler.getInstance().storeCatalogs(data, selectedMenu);
                        if (ApiResponseHandler.getInstance().getCatalogs(selectedMenu).size() == 1) {
                            loadChannelNews();
                            return;
                        }
                        CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                        categoryScreen.loadCategory(selectedMenu);
                        ScreenManager.getInstance().showScreen(categoryScreen, 1);
                        loadScreen.setSegments(2);
                    } else if ("CATAL".equals(id)) {
                        ApiResponseHandler.getInstance().storeCatalogs(data, selectedMenu);
                        if (ApiResponseHandler.getInstance().getCatalogs(selectedMenu).size() == 1) {
                            loadAlbums(selectedMenu);
                            return;
                        }
                        CategoryScreen categoryScreen = ScreenManager.getInstance().getCategoryScreen();
                        categoryScreen.loadCategory(selectedMenu);
                        ScreenManager.getInstance().showScreen(categoryScreen, 1);
                        loadScreen.setSegments(2);
                    } else {
                        loadScreen.step--;
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadScreen.step--;
                    return;
                }
            }
            super.onResponse(id, stage, data);
        }

        loadScreen = null;
        getMenu().setEnabled(true);

    }
}
