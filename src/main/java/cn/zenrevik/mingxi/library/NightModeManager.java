/*
 * Singleton that saves the night-mode choice to preferences before notifying its one listener.
 * Calling setListener replaces the previous listener.
 */
package cn.zenrevik.mingxi.library;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.PreferenceUtil;

public class NightModeManager {

    private static NightModeManager instance;
    private NightModeListener listener;

    public static synchronized NightModeManager getInstance() {
	if (instance == null) {
	    instance = new NightModeManager();
	}
	return instance;
    }

    public final void setListener(NightModeListener listener) {
	this.listener = listener;
    }

    public final void setNightMode(boolean isNightMode) {
	PreferenceUtil.putBoolean(AppConstants.SP_NIGHT_MODEL, isNightMode);

	// With no listener set, the choice is still saved.
	if (listener != null) {
	    listener.onNightModeChanged(isNightMode);
	}

    }
}
