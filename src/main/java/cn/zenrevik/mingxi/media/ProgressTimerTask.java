package cn.zenrevik.mingxi.media;

import cn.zenrevik.mingxi.library.PlayRecordManager;
import java.util.TimerTask;

/**
 * 计时器任务
 *
 */
class ProgressTimerTask extends TimerTask {
	final PlayController controller;
	
	ProgressTimerTask(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			if (PlayController.player != null && PlayController.player.isPlaying()) {
				int pos = PlayController.player.getPosition();
				controller.notifyCurrentLength(pos);
				
				long time = System.currentTimeMillis();
				if (controller.currentRecord != null && controller.currentChapter != null) {
					// The play record is saved at most once every 10 s.
					if (time - controller.lastProgressTime >= 10000) {
						if (controller.autoStopPosition != 0) {
							// Maps play position to a byte offset as fileLength × pos /
							// autoStopPosition. For example, 1,000,000 bytes at 30,000 of 300,000
							// gives 100,000. The zero check keeps this from dividing by zero.
							controller.syncedPosition = (int) (controller.fileLength * pos / controller.autoStopPosition);
						}
						controller.currentRecord.lastPosition = pos;
						PlayRecordManager.getInstance().savePlayRecord(controller.currentRecord);
						controller.notifyChapterPause();
						controller.lastProgressTime = time;
					}
				}
			}
		} catch (Exception e) {
			controller.logError(" Mediaplayer Timer Error:", e);
		}
	}
	
}
