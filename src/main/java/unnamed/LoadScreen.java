/*
 * Drives one HTTP download at a time and draws its progress bar and status in the footer strip.
 * While the shared HttpDataLoader is busy, startLoad queues further requests, and update starts
 * them one per call once the loader finishes. The loader reports back through onConnectionState,
 * which updates the status text and percentage. It forwards results, cancellation and errors to
 * the BaseCanvas last passed to getInstance, so every screen shares one loader and one queue.
 */
package unnamed;

import com.talsavel.mnews.SettingsStore;
import com.talsavel.mnews.UiConfig;
import com.talsavel.mnews.MNEWS;
import com.talsavel.mnews.ThemeResources;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;

/**
 * Lớp đối tượng chịu trách nhiệm thể hiện tiến trình download dữ liệu
 */

public final class LoadScreen {
	private static LoadScreen instance;
	
	public String currentKey; //Lưu key của gói tin hiện tại đang download
	
	private BaseCanvas callback;
	private HttpDataLoader connection;
	private String statusText = ""; //Trạng thái gồm: kết nối, đang trả dữ liệu, lỗi mạng
	
	private int width; //Chiều rộng của màn hình
	private int height; //Chiều cao của màn hình
	
	private int progress; // -1: đang kết nối, 0: bắt đầu tải, còn lại: phần trăm đã tải lớn nhất
	private long startTime = -1;
	private int segments = 1;
	/**
	 * Index of the current segment, counted from 1; the bar draws step-1 full segments before the
	 * current one.
	 */
	public int step = 1;
	private int segmentWidth = 0; //Số pixel tương ứng 1 đoạn nhỏ của thanh progress
	
	private ImageWrapper loadBgImage;
	private ImageWrapper loadBarImage;
	private ImageWrapper shadowImage;
	
	private int state; // -1: đang kết nối, còn lại: phần trăm đã tải
	private int barX;
	private int barY;
	private int barWidth;
	private int barHeight;
	private boolean cancelled = false;
	private long downloaded;
	private Vector pendingLoads = new Vector(5);
	private boolean visible = true;
	
	private LoadScreen()
	{
		try {
			loadBgImage = new ImageWrapper("/loadbg.png");
			loadBarImage = new ImageWrapper("/loadbar.png");
			shadowImage = new ImageWrapper("/shadow.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		width = GameLoop.getInstance().getViewportWidth();
		height = GameLoop.getInstance().getViewportHeight();
		barX = 0;
		// The bar sits in the bottom strip of height UiConfig.footerHeight, shifted 2 px down.
		barY = height - UiConfig.footerHeight + 2;
		barWidth = width - 50;
		barHeight = UiConfig.footerHeight;
		segmentWidth = barWidth / segments;
	}
	
	public final void load(String key, String url, String method,
			boolean gzip, boolean storeEnable, Hashtable req) {
		startLoad(key, url, method, gzip, storeEnable, req, true, false);
	}
	
	public final void startLoad(String key, String url, String method,
			boolean gzip, boolean storeEnable, Hashtable req, boolean show, boolean immediate)
	{
		// Defaults are added only to a caller-supplied table, which is changed in place; a null
		// req becomes an empty table without copy_id or build_type.
		if (req != null && !req.containsKey("copy_id")) req.put("copy_id", SettingsStore.getInstance().getAccount());
		if (req != null && !req.containsKey("build_type")) req.put("build_type", ((MNEWS) GameLoop.getInstance().getMidlet()).getBuildType());
		// A busy loader means the request is queued with all its arguments, defaults already
		// filled, and started later by update.
		if (connection != null && !connection.isFinished()) {
			pendingLoads.addElement(new PendingLoad(this, key, url, method, gzip, storeEnable, req, show, immediate));
			return;
		}
		System.out.println("start loading... " + url);
		visible = show;
		currentKey = key;
		statusText = "Đang kết nối";
		cancelled = false;
		state = -1;
		progress = -1;
		if (req == null)
			req = new Hashtable();
		connect(url, method, req, gzip, immediate);
	}
	
	public final void update(int dt) {
		// Starts at most one queued load per call, and only when no loader exists or the last one
		// finished, repeating the reset done in startLoad.
		if (pendingLoads.size() > 0 && (connection == null || connection.isFinished())) {
			PendingLoad pendingLoad = (PendingLoad)pendingLoads.elementAt(0);
			pendingLoads.removeElementAt(0);
			visible = pendingLoad.show;
			currentKey = pendingLoad.key;
			statusText = "Đang kết nối";
			cancelled = false;
			state = -1;
			progress = -1;
			connect(pendingLoad.url, pendingLoad.method, pendingLoad.req, pendingLoad.gzip, pendingLoad.immediate);
		}
		if (connection != null)
			connection.tick(dt);
		if (startTime != -1 && System.currentTimeMillis() - startTime > 5000) {
			handleKey(-64);
		}
	}
	
	public final void paint(GraphicsContext g, boolean transparent) {
		if (!visible) return;
		g.setClip(0, 0, width, height);
		
		if (((ThemeResources) GameLoop.getInstance().getFontSet()).footerImage != null)
			g.drawTiledImage(((ThemeResources) GameLoop.getInstance().getFontSet()).footerImage, 0, height - UiConfig.footerHeight, width, UiConfig.footerHeight);
		
		g.drawTiledImage(loadBgImage, 0, barY, barWidth, barHeight);
		
		// With barWidth 190 and one segment: connecting (-1) draws 0 px and started (0) draws a 38
		// px lead-in, 20% of the segment. At 50% it adds (50*190<<3)/1000 = 76 for 114 px, and
		// 100% adds 152 to fill all 190.
		if (progress == 0) 
			g.drawTiledImage(loadBarImage, 0, barY, (step-1) * segmentWidth + 2 * segmentWidth / 10, barHeight);
		else if (progress == -1)
			g.drawTiledImage(loadBarImage, 0, barY, (step-1) * segmentWidth, barHeight);
		else
			g.drawTiledImage(loadBarImage, 0, barY, (step-1) * segmentWidth + 2 * segmentWidth / 10
					+ (progress * segmentWidth << 3) / 1000, barHeight);
		
		if (transparent)
			g.drawTiledImage(shadowImage, 0, 0, width, height - UiConfig.footerHeight);
		g.setColor(0xFFFFFF);
		g.setFont(GameLoop.getInstance().getFontSet().getCurrentFont());
		g.drawAnchoredText(statusText, 7, barY, Graphics.TOP | Graphics.LEFT);
		g.drawAnchoredText("Hủy", width - 3, height - 3, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	private synchronized void cancel()
	{
		if (connection != null) {
			connection.cancel();
			cancelled = true;
		}
	}

	public final void handleKey(int keyCode) {
		if (keyCode == -64) {
			cancel();
		}
	}
	
	private synchronized void connect(String url, String method, Hashtable req, boolean gzip, boolean immediate) {
		if (connection == null) {
			connection = new HttpDataLoader(url, method, req, this, immediate);
		} else {
			connection.open(url, method, req, this, immediate);
		}
		connection.acceptGzip = gzip;
		cancelled = false;
		connection.load();
	}
	
	/**
	 * Splits the bar into i equal segments and restarts at step 1; i must be positive, as zero
	 * throws ArithmeticException in the division.
	 */
	public final void setSegments(int i)
	{
		step = 1;
		segments = i;
		segmentWidth = barWidth / segments;
		state = 0;
	}
	
	/**
	 * Creates the singleton on first use and rebinds it to c on every call, so responses go to the
	 * screen that asked last.
	 */
	public static LoadScreen getInstance(BaseCanvas c)
	{
		if (instance == null)
			instance = new LoadScreen();
		
		instance.callback = c;
		return instance;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * 0 connecting, 1 started, 2 progress, 3 and 5 forwarded, 6 acts as the cancel key, 7
	 * finished; any other state, including 4 from ConnectTask, is shown as a network error.
	 */
	public final void onConnectionState(int state, String message, long initialIndex, long currentIndex) {
		switch (state) {
			case 0:
				statusText = "Đang kết nối";
				this.state = -1;
				this.progress = -1;
				break;
			case 1:
				statusText = "Đang tải...";
				this.state = 0;
				this.progress = 0;
				break;
			case 2:
				statusText = "Đang tải...";
				// 500 of 2000 bytes gives 500*100/2000 = 25; progress only rises, so a smaller
				// later report leaves the bar where it was.
				this.state = (int)(currentIndex * 100 / initialIndex);
				if (progress < this.state)
					progress = this.state;
				this.downloaded = currentIndex;
				break;
			case 3:
				callback.onNetworkResponse(currentKey, 3, null);
				break;
			case 5:
				cancelled = true;
				callback.onNetworkResponse(currentKey, 5, null);
				break;
			case 6:
				handleKey(-64);
				break;
			case 7:
				// A cancelled download is reported as status 3 with no data; a finished one with
				// null data reports nothing.
				if (!cancelled) {
					if (connection.getData() != null)
						callback.onNetworkResponse(currentKey, 7, connection.getData());
				} else {
					callback.onNetworkResponse(currentKey, 3, null);
				}
				this.progress = -1;
				break;
			default:
				statusText = "Lỗi mạng";
				// A null message becomes an empty body, so the callback always gets a byte array
				// with status 4.
				callback.onNetworkResponse(currentKey, 4, (message != null ? message : "").getBytes());
				break;
		}
	}

	public final long getDownloaded() {
		return downloaded;
	}

	public final int getProgress() {
		return progress;
	}
}
