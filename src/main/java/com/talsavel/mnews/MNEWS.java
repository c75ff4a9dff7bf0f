/*
 * Supplies this app's game loop and reads build metadata from the application properties. Each
 * getter falls back to a fixed default when its property is missing or only whitespace, and trims
 * what it returns, so a value of "  2.1 " comes back as "2.1".
 */
package com.talsavel.mnews;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.xMidlet;

public class MNEWS extends xMidlet {
    @Override
    protected final GameLoop createGameLoop() {
        return new AppLoop(this);
    }

    public final String getBuildId() {
        String build_id;
        if ((build_id = getAppProperty("Build-id")) == null || "".equals(build_id.trim())) {
            build_id = "generic_notjad_baomoi3";
        }
        return build_id.trim();
    }

    public final String getVersion() {
        String version;
        if ((version = getAppProperty("MIDlet-Version")) == null || "".equals(version.trim())) {
            version = "1.0.0";
        }
        return version.trim();
    }

    public final String getBuildType() {
        String build_type;
        if ((build_type = getAppProperty("Build-type")) == null || "".equals(build_type.trim())) {
            build_type = "generic";
        }
        return build_type.trim();
    }
}
