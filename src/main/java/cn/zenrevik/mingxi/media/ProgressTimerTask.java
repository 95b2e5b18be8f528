package cn.zenrevik.mingxi.media;

import cn.zenrevik.mingxi.library.RecentManager;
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
				int pos = PlayController.player.getCurrentPosition();
				controller.notifyPlayPosition(pos);
				
				long time = System.currentTimeMillis();
				if (controller.currentRecord != null && controller.currentChapter != null) {
					// The play record is saved at most once every 10 s.
					if (time - controller.lastRecordSaveTime >= 10000) {
						if (controller.chapterDuration != 0) {
							// Maps play position to a byte offset as fileLength × pos /
							// chapterDuration. For example, 1,000,000 bytes at 30,000 of 300,000
							// gives 100,000. The zero check keeps this from dividing by zero.
							controller.playbackByteOffset = (int) (controller.fileLength * pos / controller.chapterDuration);
						}
						controller.currentRecord.mode = pos;
						RecentManager.getInstance().saveRecentItem(controller.currentRecord);
						controller.notifyChapterPause();
						controller.lastRecordSaveTime = time;
					}
				}
			}
		} catch (Exception e) {
			controller.logError(" Mediaplayer Timer Error:", e);
		}
	}
	
}
