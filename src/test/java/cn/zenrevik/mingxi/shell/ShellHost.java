package cn.zenrevik.mingxi.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.media.PlayService;
import cn.zenrevik.mingxi.util.AppInfo;

/**
 * What a phone gives the app and Robolectric leaves to the caller: a mounted SD card with free
 * space (about 2 GB), a decoder that plays the format check's clip (assets/test.aac, copied to the
 * cache folder), a home screen, and a bind to the play or download service hands back that
 * service's own binder.
 */
final class ShellHost {

	static void prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppInfo.getInstance().getDirPath(CacheType.CACHE)
				+ "/test.aac"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher";
		home.activityInfo.name = "com.android.launcher.Launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		for (Class<? extends Service> c : Arrays.asList(PlayService.class, DownloadService.class)) {
			Intent intent = new Intent(app, c);
			Service service = Robolectric.buildService(c, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, c), service.onBind(intent));
		}
	}
}
