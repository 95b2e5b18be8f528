package cn.zenrevik.mingxi.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.zenrevik.mingxi.util.NetworkUtil;

@RunWith(RobolectricTestRunner.class)
public class SharedNetworkUtilTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void setActive(NetworkInfo info) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(info);
	}

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.CONNECTING;
		return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
	}

	@Test
	public void withoutAnActiveNetworkEveryAnswerIsOffline() {
		setActive(null);
		assertFalse(NetworkUtil.isNetworkAvailable());
		assertFalse(NetworkUtil.isConnected());
		assertFalse(NetworkUtil.isNetworkConnected());
		assertFalse(NetworkUtil.isMobileNetwork(app()));
		assertEquals("", NetworkUtil.getNetworkTypeName());
	}

	@Test
	public void onlyAConnectedMobileNetworkCountsAsMobile() {
		setActive(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
		assertFalse(NetworkUtil.isNetworkAvailable());
		assertFalse(NetworkUtil.isMobileNetwork(app()));

		setActive(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkUtil.isNetworkAvailable());
		assertTrue(NetworkUtil.isMobileNetwork(app()));

		setActive(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkUtil.isConnected());
		assertFalse(NetworkUtil.isMobileNetwork(app()));
	}
}
