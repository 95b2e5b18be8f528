/*
 * An empty hook that MainScreenController.onBackPressed calls right after hiding the audio player
 * select panel.
 */
package cn.zenrevik.mingxi.controller;

/**
 * The audio player select panel (view_audio_player_select). Nothing in the app opens it or keeps
 * state for it, so there is nothing to reset when back closes it.
 */
public class AudioSelectController {

	public static void onClosed() {
	}
}
