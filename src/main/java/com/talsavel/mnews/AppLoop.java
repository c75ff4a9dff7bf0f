package com.talsavel.mnews;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.xMidlet;

public final class AppLoop extends GameLoop {
    public AppLoop(xMidlet midlet) {
        super(midlet);
    }

    /**
     * The loop thread is already running here. It draws nothing until setNextScreen gives it a
     * screen, and the font set must be set before that screen is built.
     */
    public final void startLoop() {
        super.startLoop();
        SettingsStore.getInstance().load();
        this.setFontSet(ThemeResources.getInstance());
        this.setNextScreen(ScreenManager.createScreen());
    }
}
