package com.garnobex.cool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.garnobex.server.EffectServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Every test begins behind the refused decode, with the stand-in's keys and its server running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static EffectServer server;
	String[] keys = EffectServer.keys();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new EffectServer().start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void behindTheDecode() {
		AdManager.instance = null;
		AdManager.getInstance().fbPlacementIds = keys;
	}

	/** The height the view has once the screen has had its layout passes, as a user sees it. */
	static int shownHeight(View view) {
		Start.layOut();
		return view.isShown() ? view.getHeight() : 0;
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}
}
