/*
 * Gives a Robolectric test a phone with a mounted SD card, an active Wi-Fi connection and media
 * files that always prepare, plus helpers to read text, click views and wait for background work.
 * setUp does the whole chain in order: it starts the site server, loads a fresh word database,
 * sets the device state, then resets the shared User and UnitTestData statics, so each test starts
 * at unit 1 with both lists null.
 */
package com.solritra.words4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solritra.words4.activity.data.UnitTestData;
import com.solritra.words4.util.User;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test helper: the device state a phone has (SD card, network, playable media), the word database, a user. */
public class Phone {

	public static Context setUp(String email) throws Exception {
		Site.ensure();
		WordDb.load();
		Context context = device();
		User.email = email;
		UnitTestData.unit = 1;
		UnitTestData.learnList = null;
		UnitTestData.alreadyTest = null;
		return context;
	}

	/** SD card mounted, Wi-Fi connected, every media file playable. */
	public static Context device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// Every data source gets a 1000 ms duration and no preparation delay, so MediaPlayer
		// prepares without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return context;
	}

	/** Lets background threads post to the main looper until done holds (10 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of idle plus a 50 ms sleep bound the wait at about 10 s. The
		// condition is checked before each round. A timeout returns quietly, so callers must
		// assert afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The last idle runs whatever was posted between the final check and the return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
