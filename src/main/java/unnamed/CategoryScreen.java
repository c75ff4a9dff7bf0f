/*
 * Shows the catalogs of one news service as a scroll list and opens an article view for the chosen
 * catalog, fetching its news over the network when none is held yet. loadCategory must run before
 * keys or events arrive, since it creates the list they use; later calls clear and refill the same
 * list. Selections and soft-key commands arrive in onEvent and go to requestNews, which may
 * instead show a renewal dialog whose command sends an SMS; setSmsState reports on that SMS. A
 * fetch is answered in onNetworkResponse, which reads the list's current selection rather than the
 * catalog that was requested, so the selection must not change while loading.
 */
package unnamed;

import com.talsavel.mnews.SettingsStore;
import com.talsavel.mnews.UiConfig;
import com.talsavel.mnews.MNEWS;
import com.talsavel.mnews.ScreenManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.TextResources;

public final class CategoryScreen extends BaseCanvas {

    /**
     * Service passed to loadCategory and sent as the "service" request parameter; -1 until the
     * first load.
     */
    private int serviceId;

    /**
     * Command offered in the premium dialog; choosing it sends the renewal SMS.
     */
    private LabelItem renewCommand;

    public CategoryScreen(int width, int height) {
        super(width, height);
        renewCommand = new LabelItem(0, "Gia h\u1EA1n");
        serviceId = -1;
        getSoftKeyMenu().setLeftCommand(backCommand);
        getSoftKeyMenu().setRightCommand(exitCommand);
        getSoftKeyMenu().getStyle().setTransparent(true);
    }

    public final void loadCategory(int serviceId) {
        this.serviceId = serviceId;
        // Only services 0 and 1 set a title; any other id keeps whatever title was set before.
        switch (serviceId) {
            case 1:
                setTitle("\u0110i\u1EC3m tin");
                break;

            case 0:
                setTitle("Tin t\u1EE9c");
                break;
        }
        // The list is built once, filling the height between header and footer; later loads empty
        // and reset it instead of replacing it.
        if (list == null) {
            list = new ScrollList(this);
            list.setBounds(0, UiConfig.headerHeight, GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight() - UiConfig.headerHeight - UiConfig.footerHeight);
            list.showSeparators(true);
            list.getStyle().setTransparent(false);
            list.getStyle().setPadding(0, 1, 0, 0);
        } else {
            list.items.clear();
            list.reset();
        }
        Vector catalogs = ApiResponseHandler.getInstance().getCatalogs(serviceId);
        // One style object is shared by every label in the list.
        ItemStyle style = new ItemStyle();
        style.setTitleFont(GameLoop.getInstance().getFontSet().getCurrentFont());
        style.setFont(GameLoop.getInstance().getFontSet().getCurrentFont());
        style.setTextColor(0x00ffffff);
        style.setPadding(3, 3, 3, 3);
        style.setAnchor(Graphics.TOP | Graphics.LEFT);
        style.setTransparent(false);
        style.setMargin(0, 0, 0, 0);
        // Each label carries its catalog, which onEvent and onNetworkResponse later cast back to
        // Catalog through list.selected.
        for (int ictr = 0; ictr < catalogs.size(); ictr++) {
            list.addItem(new Label(catalogs.elementAt(ictr), -1, style));
        }

        refresh();
        ApiResponseHandler.getInstance().clearNews();
    }

    public final void refresh() {
        getSoftKeyMenu().setEnabled(true);
        super.refresh();
    }

    public final void onKey(int key) {
        // While a dialog is up it takes every key, except -16, which is replaced by a queued -32
        // press.
        if (dialogShown && dialog != null) {
            if (key == -16) {
                GameLoop.getInstance().queueKeyPress(-32);
                return;
            } else {
                dialog.onKey(key);
                return;
            }
        }
        // A visible load screen gets keys next, so the list cannot move during a fetch.
        if (loadScreen != null && loadScreen.isVisible()) {
            loadScreen.handleKey(key);
            return;
        }
        // -2097152 toggles barsShown and redraws; every other key goes to the list.
        if (key == -2097152) {
            barsShown = !barsShown;
            refresh();
            return;
        } else {
            list.handleKey(key);
            return;
        }
    }

    public final void unload() {
    }

    public final void onEvent(EventMessage event) {
        System.out.println("CategoryScreen.actionPerformed: " + event.getValue());
        // For a label event the list's selected item is requested, not the event's own value.
        if (event.getValue() instanceof Label) {
            requestNews((Catalog) list.selected.getValue());
        } else if (event.getValue() instanceof LabelItem) {
            LabelItem command = (LabelItem) event.getValue();
            if (command == backCommand) {
                list.handleKey(-16);
                return;
            }
            if (command == exitCommand) {
                // With a dialog open, exit only dismisses it and restores the back and exit keys;
                // otherwise it pops this screen.
                if (dialogShown) {
                    dialogShown = false;
                    dialog = null;
                    getSoftKeyMenu().setLeftCommand(backCommand);
                    getSoftKeyMenu().setRightCommand(exitCommand);
                } else {
                    ScreenManager.getInstance().pop(true, 0);
                }
                return;
            }
            // OK is offered after a successful renewal SMS and retries the selected catalog.
            if (command == okCommand) {
                closeDialog();
                requestNews((Catalog) list.selected.getValue());
                return;
            }
            if (command == renewCommand) {
                PriceInfo pri = SettingsStore.getInstance().getNewsPackPrice();
                // The SMS body is the price description, a space and the account, sent to the
                // price's number.
                sendSms(pri.getDescription() + " " + SettingsStore.getInstance().getAccount(), pri.getNumber(), -1);
                return;
            }
        }
    }

    private void requestNews(Catalog catalog) {
        // Premium catalogs are blocked only when the account is registered and its status is 2; in
        // every other case they load like free ones.
        if (catalog.isPremium()) {
            if (SettingsStore.getInstance().isRegistered() && SettingsStore.getInstance().getStatus() == 2) {
                showDialog(SettingsStore.getInstance().getNotifyMessage(), renewCommand, exitCommand);
                return;
            }
        }
        // News already held for this catalog id opens the article view at once, with no request.
        if (ApiResponseHandler.getInstance().getNews(catalog.getId()) != null) {
            ArticleView cv = ScreenManager.getInstance().getArticleView();
            cv.showCategory(catalog);
            ScreenManager.getInstance().push(cv, 1);
        } else {
            // The menu bar stays disabled until onNetworkResponse runs, which re-enables it for
            // every response code.
            getSoftKeyMenu().setEnabled(false);
            loadScreen = LoadScreen.getInstance(this);
            // Parameters are the midlet's build id and version, the account as copy_id, the token
            // and the service id.
            Hashtable params = new Hashtable();
            params.put("build_id", ((MNEWS) (GameLoop.getInstance().getMidlet())).getBuildId());
            params.put("version", ((MNEWS) (GameLoop.getInstance().getMidlet())).getVersion());
            params.put("copy_id", SettingsStore.getInstance().getAccount());
            params.put("token", SettingsStore.getInstance().getToken());
            params.put("service", String.valueOf(serviceId));
            // The context "CHANNEL" must match the check in onNetworkResponse, or the result is
            // ignored.
            loadScreen.load("CHANNEL", "http://news.example/data3/getnews/" + catalog.getId(), "POST", true, true, params);
        }
    }
    /**
     * 
     * @param context id truyen vao
     * @param responseCode ma loi
     * @param data xu ly tuong ung
     */
    public final void onNetworkResponse(String context, int responseCode, byte data[]) {
        // Code 7 stores the body and opens the article view, 3 and 5 only log, 4 shows the
        // NET_ERROR dialog; every code then clears loadScreen below.
        switch (responseCode) {
            case 7:
                try {
                    if (!"CHANNEL".equals(context)) {
                        return;
                    }
                    // The body is stored under the id of whichever catalog is selected now.
                    ApiResponseHandler.getInstance().storeNews(data, ((Catalog) list.selected.getValue()).getId());
                    ArticleView cv = ScreenManager.getInstance().getArticleView();
                    cv.showCategory((Catalog) list.selected.getValue());
                    ScreenManager.getInstance().push(cv, 1);
                } catch (Exception exception) {
                }
                // Reached even when storing or pushing threw, since that exception is swallowed.
                super.onNetworkResponse(context, responseCode, data);
                break;

            case 3:
            case 5:
                System.out.println("I'm hereeeee CANCELED");
                break;

            case 4:
                showDialog(TextResources.get("NET_ERROR"), emptyCommand, exitCommand);
                break;
        }
        loadScreen = null;
        getSoftKeyMenu().setEnabled(true);
    }

    protected final void setSmsState(int result) {
        // 0 shows a waiting dialog with no usable command; -1 and 1 close it and show the outcome;
        // other results are ignored.
        switch (result) {
            case 0:
                showDialog("\u0110ang g\u1EEDi tin, vui l\u00F2ng ch\u1EDD.", emptyCommand, emptyCommand);
                return;

            case -1:
                closeDialog();
                showDialog("Kh\u00F4ng g\u1EEDi \u0111\u01B0\u1EE3c tin nh\u1EAFn, vui l\u00F2ng th\u1EED l\u1EA1i.", emptyCommand, exitCommand);
                return;

            case 1:
                closeDialog();
                // Status is set to "0" before OK lets the user retry the selected catalog through
                // requestNews.
                SettingsStore.getInstance().setStatus("0");
                showDialog("B\u1EA1n \u0111\u00E3 gia h\u1EA1n th\u00E0nh c\u00F4ng, vui l\u00F2ng b\u1EA5m ph\u00EDm OK \u0111\u1EC3 ti\u1EBFp t\u1EE5c.", okCommand, emptyCommand);
                break;
        }
    }
}
