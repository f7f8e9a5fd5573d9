package com.garnolix.networkanalyzer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolix.stub.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

/**
 * The app's host (README start command): starts the backend stand-in unless one answers, boots the
 * app as Android would through its manifest's launcher on a device with Wi-Fi, follows the
 * activities it starts, and saves a PNG (build dir/screens) and the visible texts of each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	/**
	 * The screen loop ends after this many ms without a new activity; the counter goes back to 0
	 * at each new screen.
	 */
	static final long QUIET_MS = 5000;

	@Test
	public void launch() throws Exception {
		BackendStandIn backend = null;
		// A successful connect means something is already listening; the probe socket only tests
		// this and closes at once.
		try (Socket probe = new Socket("127.0.0.1", 8765)) {
			System.out.println("a backend already answers on 8765");
		} catch (Exception e) {
			backend = BackendStandIn.startOn(8765, 8766, 8767);
			System.out.println("backend stand-in on " + backend.url());
		}
		try {
			Application app = RuntimeEnvironment.getApplication();
			ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
			// An active, connected Wi-Fi network, so the app sees the same conditions as on a
			// device with Wi-Fi.
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			ActivityController<?> screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			int number = 1;
			save(screen.get(), number);
			// Each step advances the looper 50 ms and sleeps 50 ms of real time, so background
			// threads keep pace with the device clock.
			for (long quiet = 0; quiet < QUIET_MS; quiet += 50) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null) continue;
				// The old activity is paused before the new one starts and stopped afterwards, the
				// order Android uses when one activity opens another.
				screen.pause();
				ActivityController<?> previous = screen;
				screen = start(next);
				// Only activities that called finish are destroyed; the others remain stopped, as
				// if they were still on the back stack.
				if (previous.get().isFinishing()) previous.stop().destroy();
				else previous.stop();
				save(screen.get(), ++number);
				quiet = 0;
			}
			System.out.println("stored client config: " + new AppSettings(app).getClientConfig());
		} finally {
			if (backend != null) backend.stop();
		}
	}

	static ActivityController<?> start(Intent intent) throws ClassNotFoundException {
		// Needs an intent with an explicit component naming an Activity subclass; otherwise
		// getComponent returns null, or asSubclass throws ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the activity through create, start, resume and becoming visible.
		ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
		// Idling runs the work posted during setup, so the screen is complete before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Draws the screen into build dir/screens/NN-Name.png and prints its visible texts. */
	static void save(Activity activity, int number) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap rejects a width or height
		// of 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// surefire's java.io.tmpdir is the build directory's tmp/
		File file = new File(System.getProperty("java.io.tmpdir"), String.format("../screens/%02d-%s.png",
				number, activity.getClass().getSimpleName())).getCanonicalFile();
		// mkdirs creates the screens directory on first use and does nothing if it already exists.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		texts(decor, texts);
		System.out.println("screen " + file + ":" + texts);
	}

	static void texts(View view, StringBuilder texts) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!view.isShown()) return;
		// Buttons and edit fields are TextViews too, so their non-empty texts are listed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
