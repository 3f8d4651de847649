package com.obvivan.salehelper.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import backend.Backend;

/**
 * Starts the app in its host (README "Start the app"): the backend stand-in, then the manifest's
 * launcher activity in Robolectric. Shows its first screen, and the screen it leads on to: the
 * visible texts are printed and a PNG of each is written (to -Dstart.out, default target/).
 * Run by name only: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend backend = new Backend();
		int port = backend.start(0);
		Backend.useProxy(port);
		Backend.trustStandIn();
		System.out.println("backend stand-in on 127.0.0.1:" + port);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
					.asSubclass(Activity.class), launcher).setup().get();
			settle(1000);
			show(1, first);
			// the launcher leads on by itself
			Intent next = null;
			for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end;) {
				settle(100);
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				Activity second = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				settle(1000);
				show(2, second);
			}
		} finally {
			backend.stop();
		}
	}

	/** Runs the main looper for the given time, its clock keeping pace. */
	static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	static void show(int n, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		Dialog d = ShadowDialog.getLatestDialog();
		String name = a.getClass().getSimpleName();
		System.out.println("== screen " + n + ": " + name);
		if (texts(root) == 0) {
			System.out.println("   (no text)");
		}
		if (d != null && d.isShowing()) {
			System.out.println("-- dialog");
			texts(d.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.out", "target"), n + "-" + name + ".png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-> " + png.getAbsolutePath());
	}

	/** Prints the texts (or hints) of the shown text views; returns how many. */
	static int texts(View v) {
		int n = 0;
		if (v.isShown() && v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("   " + text);
				n++;
			}
		}
		if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += texts(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}
}
