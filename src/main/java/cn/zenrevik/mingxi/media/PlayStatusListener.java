/*
 * Callbacks reporting play and pause outcomes, with one carrying a code.
 */
package cn.zenrevik.mingxi.media;

public interface PlayStatusListener {
	void onPlayChanged(boolean success);
	void onPlayChangedWithCode(boolean success, int code);
	void onPauseChanged(boolean success);

}
