/*
 * Runs the app's start on a 411 by 891 dp xhdpi screen with Robolectric's native graphics.
 * MainActivity is set up, and the activity it starts is built from that same intent. Its view tree
 * is printed with ids, texts and sizes, and its decor view is drawn into a PNG. It asserts
 * nothing; its output is meant to be looked at.
 */
package com.obbelia.tol_v.bt_obbelia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does (the application, then the manifest's launcher activity, then the
 * screen it opens in front), prints that screen's views and saves a screenshot of it under target/.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent front = Kit.nextStarted();
		// The started class is loaded by name, and asSubclass fails at once if it is not an
		// Activity.
		Class<? extends Activity> screen = Class.forName(front.getComponent().getClassName()).asSubclass(Activity.class);
		// Building from the started intent keeps its extras, as a real start would.
		View root = Robolectric.buildActivity(screen, front).setup().get().getWindow().getDecorView();

		System.out.println("Screen in front: " + screen.getSimpleName());
		print(root, "");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// Views without an id print none, because getResourceEntryName needs a real resource id.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
		// Children are printed depth first, each level indented by two more spaces.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
