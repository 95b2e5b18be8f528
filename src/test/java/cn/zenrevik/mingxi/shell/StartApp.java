/*
 * Runs the app once against the content server and shows the result. It builds the activity, waits
 * while the main looper drains background loads, prints every visible text and toast, and draws
 * the decor view into a PNG.
 */
package cn.zenrevik.mingxi.shell;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * The start, not a test of the suite (surefire's default run leaves it out by its name):
 * mvn -q test -Dtest=StartApp. It starts the content stand-in, reached through the JVM's proxy
 * properties; on a phone with an SD card (ShellHost), Robolectric creates App, then
 * InitiateFragmentActivity goes through create, start and resume. It prints the texts the main
 * screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = TestDevice.startServer();
		try {
			ShellHost.prepare();
			InitiateFragmentActivity activity = Robolectric.buildActivity(InitiateFragmentActivity.class)
					.create().start().resume().visible().get();
			// The lists load on background threads and post back to the main thread.
			for (int i = 0; i < 40; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			View screen = activity.getWindow().getDecorView();
			printTexts(screen);
			for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
				// The toast text is read by reflection from the shadow's "text" field.
				System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
			}
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			// Native graphics mode makes this draw real pixels into the bitmap.
			screen.draw(new Canvas(bitmap));
			// The path is relative to the working directory, which is the module root when the
			// test runs under Maven.
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				// PNG is lossless, so the quality of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved target/main-screen.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
		} finally {
			TestDevice.stopServer(server);
		}
	}

	private static void printTexts(View view) {
		// A view that is not shown, or has no visible area on screen, is skipped together with all
		// its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
