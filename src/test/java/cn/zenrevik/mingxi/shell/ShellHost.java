/*
 * prepare mounts the card through TestDevice before asking AppInfo for the cache folder, and
 * registers a 1000 ms clip there. It then adds a home-screen activity and a WeChat package to the
 * shadow package manager, and binds the services last.
 */
package cn.zenrevik.mingxi.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.util.AppInfo;

/**
 * What a phone gives the app and Robolectric leaves to the caller: TestDevice's mounted SD card and
 * service binds, a decoder that plays the format check's clip (assets/test.aac, copied to the cache
 * folder), a home screen and WeChat (com.tencent.mm) installed.
 */
final class ShellHost {

	static void prepare() {
		TestDevice.sdCard();
		// The cache path is asked for only after sdCard; the clip plays for 1000 ms with a
		// preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppInfo.getInstance().getDirPath(CacheType.CACHE)
				+ "/test.aac"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher";
		home.activityInfo.name = "com.android.launcher.Launcher";
		// The MAIN intent with the HOME category now resolves to this launcher entry.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		// Bound last, once the package manager already holds the entries above.
		TestDevice.bindServices();
	}
}
