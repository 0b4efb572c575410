/*
 * Not a check but a way to look at the app: it builds the manifest's launcher activity and, if
 * that activity started another screen, builds that one as well. Only the first started intent is
 * followed. After each build the main looper is idled so posted work runs before the view tree is
 * read. The tree is printed depth first with indentation and drawn into an ARGB_8888 bitmap that
 * is saved as PNG.
 */
package com.belrelix.animalpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric from the manifest's launcher, as Android would, follows the
 * screen that it opens, prints what that screen holds and writes it to target/screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity activity = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity returns null when nothing was started, and only this one step is
		// followed.
		if (next != null) {
			activity = launch(next);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root, "  ");
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap rejects a width or
		// height of 0.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The relative path resolves against the working directory, and the stream is closed even
		// if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Written to target/screen.png");
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The component's class name is loaded by reflection; asSubclass throws ClassCastException
		// if the class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs whatever setup posted to the main looper, such as layout passes and toasts, before
		// the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void print(View view, String indent) {
		// A view that is not visible, or has zero width, is skipped together with all its
		// children.
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Views without an id have View.NO_ID, which is -1, so they print no name.
		if (view.getId() > 0) {
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
			line.append(" [checked]");
		}
		// Each line ends with the view's width x height in pixels.
		System.out.println(line.append(' ').append(view.getWidth()).append('x').append(view.getHeight()));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
