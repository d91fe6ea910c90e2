/*
 * Boots whatever launcher activity the manifest declares, under Robolectric with native graphics
 * on a 360x640 dp xhdpi screen. It prints the visible texts and writes the drawn screen to a PNG.
 * AppHost's startStandIns and stopStandIns bracket the whole class once. A FakeTreadmill is
 * created on the Application before the activity is set up.
 */
package com.ralvomex.zhipao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvomex.zhipao.testing.AppHost;
import com.ralvomex.zhipao.testing.FakeTreadmill;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as Android would: the manifest's application and its launcher activity, with
 * the stand-ins running (the backend server, the machine). Prints the texts on the screen and saves the screen
 * as target/start/screen.png. Run: mvn -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@BeforeClass
	public static void startStandIns() throws Exception {
		AppHost.startStandIns();
	}

	@AfterClass
	public static void stopStandIns() {
		AppHost.stopStandIns();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = AppHost.phone();
		new FakeTreadmill(app); // the machine, switched on and advertising
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		// The class is resolved by name from the launch intent, so the test follows any change to
		// the manifest. The cast is unchecked, which is why the method suppresses that warning.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup drives create, start, resume and visible. The following idle runs work posted to
		// the main looper during startup.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + launcher.getName() + ": texts on the screen");
		printTexts(root);

		// At xhdpi there are 2 px per dp, so the 360 dp wide window yields a bitmap about 720 px
		// wide.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/screen.png");
		// mkdirs creates target/start when it is missing. Its result is ignored; if the directory
		// can't be made, opening the stream fails instead.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("== screen saved as " + png.getAbsolutePath());
	}

	/** Each TextView that is shown and lies on the screen, in the order of the view tree. */
	private static void printTexts(View view) {
		// A false getGlobalVisibleRect means the view is clipped entirely off screen. Returning
		// here skips the whole subtree, so children of a hidden or off-screen group are never
		// printed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// TextViews with empty text are skipped so that the output holds only readable labels.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
