/*
 * Robolectric tests of the launcher activity. Without a saved login, it is expected to start the
 * login page with a Messenger extra. With a saved login, it is expected to start nothing and log
 * the user entity.
 */
package com.oppo.usercenter.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;
import android.widget.Button;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The launcher opens, with and without a saved login. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWithoutSavedLoginOpensLoginPage() {
		// setupActivity runs the creation through to resume, so anything started at creation is
		// already recorded.
		UsercenterSDKTestActivity activity = Robolectric.setupActivity(UsercenterSDKTestActivity.class);
		Button login = (Button) activity.findViewById(GetResource.getIdResource(activity, "login_btn"));
		assertEquals("Login", login.getText().toString());

		// No button is clicked, so the launcher must have started the login page by itself.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
		// The same extra key AccountAgent uses to pass the caller's handler.
		assertNotNull((Messenger) next.getParcelableExtra("oppo.usecenter.intent.thirdpart_register_key"));
	}

	@Test
	public void launcherWithSavedLoginSendsItToTheHandler() {
		// Saved before the activity is built, so it exists at creation; the non-empty token makes
		// it count as a login.
		AccountPrefUtils.saveUserEntity(RuntimeEnvironment.getApplication(),
				new UserEntity(30001001, "login success", "test1", "token-1"));
		// Drops earlier logs so that only this setup's logs are checked.
		ShadowLog.clear();
		ActivityController<UsercenterSDKTestActivity> controller = Robolectric
				.buildActivity(UsercenterSDKTestActivity.class).setup();
		// Runs the main looper so that handler messages posted during setup are handled.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UsercenterSDKTestActivity")) {
			// UserEntity.toString prints "userName=test1", which identifies the saved login
			// without its token.
			logged |= item.msg.contains("userName=test1");
		}
		assertEquals(true, logged);
	}
}
