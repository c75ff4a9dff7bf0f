package unnamed;

import com.talsavel.mnews.AppState;
import com.talsavel.mnews.Layout;
import com.talsavel.mnews.MNEWS;
import com.talsavel.mnews.ScreenManager;

import java.util.Hashtable;
import java.util.Vector;

import org.talsavel.framework.core.Config;
import org.talsavel.framework.core.Engine;
import org.talsavel.framework.core.TextResources;

/**
 * Lists the catalogs of one service and opens or downloads their news; also handles the renewal
 * message for premium catalogs.
 */
public final class CategoryScreen extends BaseScreen {

    private int serviceId;

    private LabelItem renewCommand;

    public CategoryScreen(int width, int height) {
        super(width, height);
        renewCommand = new LabelItem(0, "Gia h\u1EA1n");
        serviceId = -1;
        getMenuBar().setLeftCommand(backCommand);
        getMenuBar().setRightCommand(Commands.CLOSE);
        getMenuBar().getCenterLabel().setVisible(true);
    }

    /**
     * Only service ids 0 and 1 set a title; others keep the previous one. The list is built once
     * and then emptied on later calls.
     */
    public final void loadCategory(int serviceId) {
        this.serviceId = serviceId;
        switch (serviceId) {
            case 1:
                setTitle("\u0110i\u1EC3m tin");
                break;

            case 0:
                setTitle("Tin t\u1EE9c");
                break;
        }
        if (list == null) {
            list = new ScrollList(this);
            list.setBounds(0, Layout.headerHeight, Engine.getInstance().getWidth(), Engine.getInstance().getHeight() - Layout.headerHeight - Layout.footerHeight);
            list.showSeparators(true);
            list.getStyle().setFocusable(false);
            list.getStyle().setPadding(0, 1, 0, 0);
        } else {
            list.items.clear();
            list.refreshLayout();
        }
        // One shared style serves every row; changing it later changes all rows.
        Vector catalogs = ApiResponseHandler.getInstance().getCatalogs(serviceId);
        ItemStyle style = new ItemStyle();
        style.setTitleFont(Engine.getInstance().getFonts().getListFont());
        style.setFont(Engine.getInstance().getFonts().getListFont());
        style.setTextColor(0x00ffffff);
        style.setPadding(3, 3, 3, 3);
        style.setSpacing(20);
        style.setFocusable(false);
        style.setMargin(0, 0, 0, 0);
        for (int ictr = 0; ictr < catalogs.size(); ictr++) {
            list.addItem(new Event(catalogs.elementAt(ictr), -1, style));
        }

        repaint();
        // Cached news is cleared after the list is rebuilt, so each catalog is fetched again on
        // first open.
        ApiResponseHandler.getInstance().clearNews();
    }

    public final void refresh() {
        getMenuBar().setEnabled(true);
        repaint();
    }

    /**
     * Input field keys come first, then the load screen, then the display toggle key, and only
     * then the list.
     */
    public final void onKeyPressed(int key) {
        if (inputMode && inputField != null) {
            // Key -16 in input mode is passed to the engine as -32 rather than to the field.
            if (key == -16) {
                Engine.getInstance().handleKey(-32);
                return;
            } else {
                inputField.handleKey(key);
                return;
            }
        }
        if (loadScreen != null && loadScreen.isVisible()) {
            loadScreen.handleKey(key);
            return;
        }
        if (key == -2097152) {
            Config.altDisplay = !Config.altDisplay;
            repaint();
            return;
        } else {
            list.handleKey(key);
            return;
        }
    }

    public final void onHide() {
    }

    public final void onCommand(EventMessage event) {
        System.out.println(new StringBuffer().append("CategoryScreen.actionPerformed: ").append(event.getValue()).toString());
        if (event.getValue() instanceof Event) {
            // Opens the catalog under the cursor, not the event's value.
            requestNews((Catalog) list.cursor.getCurrentItem());
        } else if (event.getValue() instanceof LabelItem) {
            LabelItem command = (LabelItem) event.getValue();
            if (command == backCommand) {
                list.handleKey(-16);
                return;
            }
            if (command == Commands.CLOSE) {
                if (inputMode) {
                    inputMode = false;
                    inputField = null;
                    getMenuBar().setLeftCommand(backCommand);
                    getMenuBar().setRightCommand(Commands.CLOSE);
                } else {
                    ScreenManager.getInstance().goBack(true, 0);
                }
                return;
            }
            if (command == openCommand) {
                closeDialog();
                requestNews((Catalog) list.cursor.getCurrentItem());
                return;
            }
            if (command == renewCommand) {
                PriceInfo pri = AppState.getInstance().getRenewPrice();
                sendMessage(new StringBuffer().append(pri.getDescription()).append(" ").append(AppState.getInstance().getCopyId()).toString(), pri.getNumber(), -1);
                return;
            }
        }
    }

    /**
     * A premium catalog for a registered user with status 2 shows the renewal dialog and stops;
     * otherwise cached news opens at once or a download starts.
     */
    private void requestNews(Catalog catalog) {
        if (catalog.isPremium()) {
            if (AppState.getInstance().isRegistered() && AppState.getInstance().getStatus() == 2) {
                showDialog(AppState.getInstance().getStatusMessage(), renewCommand, Commands.CLOSE);
                return;
            }
        }
        if (ApiResponseHandler.getInstance().getNews(catalog.getId()) != null) {
            ArticleView cv = ScreenManager.getInstance().getArticleView();
            cv.showCategory(catalog);
            ScreenManager.getInstance().showScreen(cv, 1);
        } else {
            // The menu bar stays disabled until onResponse runs, which re-enables it for every
            // response code.
            getMenuBar().setEnabled(false);
            loadScreen = LoadScreen.getInstance(this);
            Hashtable params = new Hashtable();
            params.put("build_id", ((MNEWS) (Engine.getInstance().getMidlet())).getBuildId());
            params.put("version", ((MNEWS) (Engine.getInstance().getMidlet())).getVersion());
            params.put("copy_id", AppState.getInstance().getCopyId());
            params.put("token", AppState.getInstance().getToken());
            params.put("service", new StringBuffer().append("").append(serviceId).toString());
            // The context "CHANNEL" must match the check in onResponse, or the result is ignored.
            loadScreen.load("CHANNEL", new StringBuffer().append("http://news.example/data3/getnews/").append(catalog.getId()).toString(), "POST", true, true, params);
        }
    }
    /**
     * 
     * @param context id truyen vao
     * @param responseCode ma loi
     * @param data xu ly tuong ung
     */
    public final void onResponse(String context, int responseCode, byte data[]) {
        switch (responseCode) {
            case 7:
                try {
                    if (!"CHANNEL".equals(context)) {
                        return;
                    }
                    // The news is stored under the catalog under the cursor when the response
                    // arrives.
                    ApiResponseHandler.getInstance().storeNews(data, ((Catalog) list.cursor.getCurrentItem()).getId());
                    ArticleView cv = ScreenManager.getInstance().getArticleView();
                    cv.showCategory((Catalog) list.cursor.getCurrentItem());
                    ScreenManager.getInstance().showScreen(cv, 1);
                } catch (Exception exception) {
                }
                super.onResponse(context, responseCode, data);
                break;

            case 3:
            case 5:
                System.out.println("I'm hereeeee CANCELED");
                break;

            case 4:
                showDialog(TextResources.get("NET_ERROR"), dismissCommand, Commands.CLOSE);
                break;
        }
        // Runs for every response code, including unlisted ones.
        loadScreen = null;
        getMenuBar().setEnabled(true);
    }

    /**
     * 0 means sending, -1 failure, 1 success; success also sets the subscription state to "0".
     */
    protected final void onSendResult(int result) {
        switch (result) {
            case 0:
                showDialog("\u0110ang g\u1EEDi tin, vui l\u00F2ng ch\u1EDD.", dismissCommand, dismissCommand);
                return;

            case -1:
                closeDialog();
                showDialog("Kh\u00F4ng g\u1EEDi \u0111\u01B0\u1EE3c tin nh\u1EAFn, vui l\u00F2ng th\u1EED l\u1EA1i.", dismissCommand, Commands.CLOSE);
                return;

            case 1:
                closeDialog();
                AppState.getInstance().setSubscriptionState("0");
                showDialog("B\u1EA1n \u0111\u00E3 gia h\u1EA1n th\u00E0nh c\u00F4ng, vui l\u00F2ng b\u1EA5m ph\u00EDm OK \u0111\u1EC3 ti\u1EBFp t\u1EE5c.", openCommand, dismissCommand);
                break;
        }
    }
}
