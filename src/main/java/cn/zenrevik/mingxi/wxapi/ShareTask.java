/*
 * Builds the WeChat share request off the main thread and hands it to the shared API.
 */
package cn.zenrevik.mingxi.wxapi;

class ShareTask implements Runnable {

	private final boolean timeline;

	ShareTask(boolean friendCircle) {
		this.timeline = friendCircle;
	}

	@Override
	public void run() {
		WeChatShare.api.a(WeChatShare.buildShareRequest(timeline));
	}
}
