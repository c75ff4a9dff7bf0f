/*
 * Shows the user's account in a panel and lets them pay by SMS. The deposit soft key sends the
 * stored package description plus the account to the package number. The SMS result arrives in
 * setSmsState; on success the account is fetched again in the background, and the response keyed
 * "ACC" is parsed back into the panel.
 */
package unnamed;

import com.talsavel.mnews.SettingsStore;
import com.talsavel.mnews.ScreenManager;

import java.util.Hashtable;

public final class TopUpScreen extends PanelScreen {

    private LabelItem depositCommand = new LabelItem(241,"Nạp tiền");

    public TopUpScreen(int width, int height) {
        super(width, height);
        getSoftKeyMenu().setLeftCommand(depositCommand);
        getSoftKeyMenu().setRightCommand(BaseCanvas.backCommand);
        // Transparent style leaves the soft-key strip unfilled so the panel shows through.
        getSoftKeyMenu().getStyle().setTransparent(true);
    }

    public void setAccount(String account) {
        super.showPanel("Tài khoản", account);
    }

    public void onEvent(EventMessage e)
    {
        if (e.getValue() instanceof Label)
            return;
        if (e.getValue() instanceof LabelItem) {
            switch (((LabelItem) e.getValue()).getId()) {
                case 241:
                    // Body is the description, a space and the account, sent to the number of the
                    // stored pack price.
                    PriceInfo priceInfo = SettingsStore.getInstance().getNewsPackPrice();
                    sendSms("" + priceInfo.getDescription() + " " + SettingsStore.getInstance().getAccount(),
                            priceInfo.getNumber(), -1);
                    break;
                case 2:
                    // Id 2 first dismisses an open dialog and restores this screen's soft keys;
                    // only with no dialog does it go back to the root screen.
                    if (super.dialogShown) {
                        super.dialogShown = false;
                        getSoftKeyMenu().setLeftCommand(depositCommand);
                        getSoftKeyMenu().setRightCommand(BaseCanvas.backCommand);
                        super.dialog = null;
                    } else {
                        ScreenManager.getInstance().popToRoot(true, 0);
                    }
                    break;
            }
        }
    }

    public void onNetworkResponse(String s, int status, byte[] data) {
        System.out.println(s + ": " + (data != null ? new String(data) : null));
        try {
            if ("ACC".equals(s)) {
                String acc = ResponseParser.parse(data);
                super.showPanel("Tài khoản", acc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNetworkResponse(s, status, data);
        // Dropping the reference makes the next successful SMS fetch LoadScreen again through
        // getInstance, rebinding its callback here.
        super.loadScreen = null;
    }

    protected void setSmsState(int status) {
        switch (status) {
            case 0:
                showDialog("Đang gửi tin, vui lòng chờ.", emptyCommand, emptyCommand);
                break;
            case 1:
                closeDialog();
                SettingsStore.getInstance().setStatus("0");
                getSoftKeyMenu().setEnabled(false);
                if (loadScreen == null)
                    loadScreen = LoadScreen.getInstance(this);
                // load adds build_type to this non-null table and keeps the copy_id set here.
                Hashtable params = new Hashtable();
                params.put("copy_id", SettingsStore.getInstance().getAccount());
                params.put("rid", SettingsStore.getInstance().getSecret());
                params.put("agent", "bmnt");
                loadScreen.load("ACC", "http://api.news.example/data3/getaccount", "POST", true, true, params);
                // Hidden right after load so the refresh runs behind the success dialog without a
                // progress bar.
                loadScreen.setVisible(false);
                showDialog("Bạn đã gia hạn thành công, cảm ơn bạn đã sử dụng news.example", emptyCommand, BaseCanvas.backCommand);
                break;
            case -1:
                closeDialog();
                showDialog("Không gửi được tin nhắn, vui lòng thử lại.", emptyCommand, BaseCanvas.backCommand);
                break;
            default:
                break;
        }
    }

}
