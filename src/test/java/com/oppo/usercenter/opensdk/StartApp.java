/*
 * Runs the app's launcher activity under Robolectric with native graphics on a 360 by 640 dp
 * screen, and reports what it shows. The single test resolves the launcher intent to an activity
 * class and sets that activity up. It drains the main looper and walks the view tree to print its
 * texts. It then reads the next started activity from the shadow and renders the decor view into a
 * PNG.
 */
package com.oppo.usercenter.opensdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

import java.io.FileOutputStream;

/**
 * The README's start command: opens the manifest's launcher activity, prints the texts on its
 * screen and the activity it opened next, and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Restricting the intent to the app's own package stops the query from matching launcher
		// activities of other packages; get(0) takes the first match and throws if none is
		// declared.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		// Idling the main looper lets runnables posted during setup run before the screen is read
		// and drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("Opened " + type.getName() + "; on its screen:");
		printTexts(root);
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Opened next: " + (next == null ? "nothing" : next.getComponent().getClassName()));

		// The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
		// or height, so this relies on layout having run during setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist or opening the stream fails.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/start-screen.png");
	}

	/**
	 * Depth-first walk that prints texts in child order: any TextView, buttons and edits included,
	 * is treated as a leaf, and other views that are not groups print nothing.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
