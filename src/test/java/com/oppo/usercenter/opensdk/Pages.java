package com.oppo.usercenter.opensdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.usercenter.opensdk.util.GetResource;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helpers: open pages as the launcher does, click views, wait for the tasks, read toasts. */
public class Pages {

	public static final String KEY_MESSENGER = "oppo.usecenter.intent.thirdpart_register_key";

	/** The messages that reach the caller's handler. */
	public final List<Message> messages = new ArrayList<Message>();

	public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	});

	/** Waits until a message reaches the caller's handler and returns the first. */
	public Message awaitMessage() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !messages.isEmpty();
			}
		});
		return messages.get(0);
	}

	/** The UserEntity that the registration page puts in its message. */
	public static com.nearme.aidl.UserEntity registerResult(Message message) {
		android.os.Bundle data = message.getData();
		data.setClassLoader(com.nearme.aidl.UserEntity.class.getClassLoader());
		return data.getParcelable("com.oppo.usercenter.quickregister_result");
	}

	/** Opens the launcher and taps one of its buttons; returns the intent it started. */
	public static Intent fromLauncher(String button) {
		UsercenterSDKTestActivity launcher = Robolectric.setupActivity(UsercenterSDKTestActivity.class);
		shadowOf(launcher).getNextStartedActivity();
		click(launcher, button);
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Opens the page of the launcher's button, with this caller's messenger. */
	public <T extends Activity> T open(Class<T> type, String button) {
		Intent intent = fromLauncher(button);
		intent.putExtra(KEY_MESSENGER, messenger);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The view with the id that shows, as a person sees it; else the first with the id. */
	public static View view(Activity activity, String id) {
		View shown = shown(activity.getWindow().getDecorView(), GetResource.getIdResource(activity, id));
		return shown != null ? shown : activity.findViewById(GetResource.getIdResource(activity, id));
	}

	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static View view(View parent, String id) {
		return parent.findViewById(GetResource.getIdResource(parent.getContext(), id));
	}

	/** Types into the EditText with the given id inside the view with the given id. */
	public static void type(Activity activity, String viewId, String editId, String text) {
		((android.widget.EditText) view(view(activity, viewId), editId)).setText(text);
	}

	public static void click(Activity activity, String id) {
		assertTrue(id, view(activity, id).performClick());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the page starts an activity and returns its intent. */
	public static Intent awaitStarted(final Activity page) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(page).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits until the view shows the text. */
	public static void awaitText(final TextView view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getText().toString().equals(text);
			}
		});
	}

	/** Taps the view, waits until a new toast shows and returns its text. */
	public static String clickForToast(Activity activity, String id) throws Exception {
		final Toast before = ShadowToast.getLatestToast();
		click(activity, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != before;
			}
		});
		return toast();
	}

	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) view(toast.getView(), "message")).getText().toString();
	}

	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(GetResource.getIdResource(dialog.getContext(), "dialog_message")))
				.getText().toString();
	}

	public static void clickDialog(String id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(GetResource.getIdResource(dialog.getContext(), id)).performClick();
		idle();
	}
}
