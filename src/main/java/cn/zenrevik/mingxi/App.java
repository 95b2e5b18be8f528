package cn.zenrevik.mingxi;

import android.app.Application;

import cn.zenrevik.mingxi.util.AppInfo;

import com.a.a.a.a.b.c;
import com.a.a.b.d_2;
import com.a.a.b.f;
import com.a.a.b.g;
import com.a.a.b.h;
import com.a.a.b.j;

/**
 * 应用程序类
 */
public class App extends Application {

	private static d_2 imageOptions;
	private static App instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static App getInstance() {
		return instance;
	}

	/**
	 * Null until onCreate has run initImageLoader.
	 */
	public static d_2 getImageOptions() {
		return imageOptions;
	}

	/**
	 * 图片加载
	 */
	private void initImageLoader() {
		h config = new j(this).a(3)
				.b(3).c(10485760).a()
				.a(new c())
				.b();
		g.a().a(config);
		imageOptions = new f().b(R.drawable.ic_empty).a(R.drawable.ic_empty).a(true).b(true).a();
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// Set before the other setup steps so getInstance() is non-null for anything they run.
		instance = this;
		AppInfo.init(getApplicationContext());
		initImageLoader();
	}

}
