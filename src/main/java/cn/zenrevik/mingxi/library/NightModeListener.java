/*
 * Callback given the new night-mode setting.
 */
package cn.zenrevik.mingxi.library;

public interface NightModeListener {
    public void onNightModeChanged(boolean isNightMode);
}
