/*
 * Tests one-key registration from the login page, where the register button checks the SIM, sends
 * a text holding an eight-digit code, and on a sent report moves to the set-password page. Each
 * test opens the login page with phone-state permission and a chosen subscriber id or none. It
 * then clicks register or hands a parsed check reply straight to onCheckCompleted. Outgoing texts
 * are read from the SMS shadow, and the sent outcome is played back by broadcasting the intent
 * saved in its PendingIntent. Refused replies, a failed send and a timeout each lead to the
 * registration action, and set-password reports to the test through the Pages messenger.
 */
package com.oppo.usercenter.opensdk.login;

import static com.oppo.usercenter.opensdk.Pages.click;
import static com.oppo.usercenter.opensdk.Pages.clickDialog;
import static com.oppo.usercenter.opensdk.Pages.clickForToast;
import static com.oppo.usercenter.opensdk.Pages.idle;
import static com.oppo.usercenter.opensdk.Pages.toast;
import static com.oppo.usercenter.opensdk.Pages.type;
import static com.oppo.usercenter.opensdk.Pages.view;
import static com.oppo.usercenter.opensdk.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.Pages;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.parse.JsonParseToObject;
import com.oppo.usercenter.opensdk.register.OneKeyRegSetPswActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** One-key SIM registration from the login page. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyRegTest {

	/**
	 * An instance field, so each test gets a fresh messenger and message list.
	 */
	private final Pages pages = new Pages();

	private ActivityController<AccountLoginActivity> startLogin(String subscriberId) {
		Context context = RuntimeEnvironment.getApplication();
		// Permission and subscriber id are set before the page is built, so they are in place when
		// it starts; a null id means no SIM.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(subscriberId);
		// The messenger extra is how the page's results reach this test's Pages.
		Intent intent = Pages.fromLauncher("login_btn").putExtra(Pages.KEY_MESSENGER, pages.messenger);
		return Robolectric.buildActivity(AccountLoginActivity.class, intent).setup();
	}

	private AccountLoginActivity openLogin(String subscriberId) {
		return startLogin(subscriberId).get();
	}

	/**
	 * The text may be sent after the click returns, so this polls until the shadow records one and
	 * returns the last one sent.
	 */
	private static ShadowSmsManager.TextSmsParams awaitSms() throws Exception {
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sms.getLastSentTextMessageParams() != null;
			}
		});
		return sms.getLastSentTextMessageParams();
	}

	private OneKeyRegSetPswActivity openSetPassword() {
		// Opens set-password directly with a mobile number and result code 1001, the mobile
		// matching what the login page passes on.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneKeyRegSetPswActivity.class)
				.putExtra("mobile", "13800138000").putExtra("resultCode", 1001)
				.putExtra(Pages.KEY_MESSENGER, pages.messenger);
		return Robolectric.buildActivity(OneKeyRegSetPswActivity.class, intent).setup().get();
	}

	@Test
	public void simRegistrationSendsTheSmsAndOpensSetPassword() throws Exception {
		AccountLoginActivity page = openLogin("460001234567890");
		click(page, "btn_register");
		ShadowSmsManager.TextSmsParams sms = awaitSms();
		assertEquals("1069012345", sms.getDestinationAddress());
		// The message body must be exactly eight digits.
		assertTrue(sms.getText().matches("\\d{8}"));

		PendingIntent sent = sms.getSentIntent();
		// Plays back the SMS sent report with RESULT_OK, which is what moves the page on to
		// set-password.
		page.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
		Intent next = Pages.awaitStarted(page);
		assertEquals(OneKeyRegSetPswActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800138000", next.getStringExtra("mobile"));
		assertTrue(page.isFinishing());
		// Scans every log line captured during the test: none may contain the code, the
		// destination or the mobile number.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains(sms.getText()) || log.msg.contains("1069012345") || log.msg.contains("13800138000"));
		}
	}

	@Test
	public void withoutSimItFallsBackToRegistration() throws Exception {
		AccountLoginActivity page = openLogin(null);
		click(page, "btn_register");
		Intent next = Pages.awaitStarted(page);
		// Without a SIM the click goes to the registration action inside the app's own package and
		// passes the same messenger on.
		assertEquals("com.oppo.usercenter.opensdk_register", next.getAction());
		assertEquals(page.getPackageName(), next.getPackage());
		assertEquals(pages.messenger, next.getParcelableExtra(Pages.KEY_MESSENGER));
	}

	@Test
	public void closedImsiIsNotUsedAndTwoSimsAreOffered() throws Exception {
		AccountLoginActivity page = openLogin(null);
		// An imsi1 of CLOSE is skipped, so the text goes to the imsi2 number; with two usable
		// numbers a choice dialog shows instead, and never_selected closes it.
		page.onCheckCompleted(JsonParseToObject.parseCheckSimResult(
				"{\"result\":1001,\"imsi1\":\"CLOSE\",\"imsi2\":\"10690002\",\"randCode\":\"12345678\"}"));
		assertEquals("10690002", awaitSms().getDestinationAddress());

		page.onCheckCompleted(JsonParseToObject.parseCheckSimResult(
				"{\"result\":1001,\"imsi1\":\"10690001\",\"imsi2\":\"10690002\",\"randCode\":\"12345678\"}"));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickDialog("never_selected");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unansweredSmsTimesOutToRegistrationOnce() throws Exception {
		ActivityController<AccountLoginActivity> login = startLogin(null);
		AccountLoginActivity page = login.get();
		page.onCheckCompleted(JsonParseToObject.parseCheckSimResult(
				"{\"result\":1001,\"imsi1\":\"10690001\",\"randCode\":\"12345678\"}"));
		awaitSms();
		// Main-looper time is advanced by hand: nothing has started after 29 seconds, and the
		// registration fallback starts at 30.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("com.oppo.usercenter.opensdk_register", shadowOf(page).getNextStartedActivity().getAction());

		// After destroy, another 31 seconds must start nothing and show no new toast, so the
		// timeout fires once and does nothing once the page is gone.
		Toast fallbackToast = ShadowToast.getLatestToast();
		login.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertEquals(fallbackToast, ShadowToast.getLatestToast());
	}

	@Test
	public void requestHeaderNamesTheOperatorWithoutALineNumber() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Example Net");
		// The operator name must appear between slashes in the ext-system header value.
		assertTrue(RequestHeaderHelper.createExtSystem(context).contains("/Example Net/"));
	}

	@Test
	public void smsWithoutServiceFallsBackToRegistration() throws Exception {
		AccountLoginActivity page = openLogin(null);
		page.onCheckCompleted(JsonParseToObject.parseCheckSimResult(
				"{\"result\":1001,\"imsi1\":\"10690001\",\"randCode\":\"12345678\"}"));
		PendingIntent sent = awaitSms().getSentIntent();
		// A sent report of RESULT_ERROR_NO_SERVICE falls back to registration once the looper
		// idles.
		page.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		idle();
		assertEquals("com.oppo.usercenter.opensdk_register", shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void refusedOrFailingRepliesFallBack() throws Exception {
		// A null reply, a non-1001 result, and both imsi values set to close in lower case each
		// fall back at once.
		String[] replies = { null, "{\"result\":3001}", "{\"result\":1001,\"imsi1\":\"close\",\"imsi2\":\"close\"}" };
		for (String reply : replies) {
			AccountLoginActivity page = openLogin(null);
			page.onCheckCompleted(JsonParseToObject.parseCheckSimResult(reply));
			assertEquals("com.oppo.usercenter.opensdk_register", shadowOf(page).getNextStartedActivity().getAction());
		}
		AccountLoginActivity page = openLogin(null);
		// A registration-check result of 1005 falls back as well.
		page.onCheckRegComplete(JsonParseToObject.parseCheckRegResult("{\"result\":1005}"));
		assertEquals("com.oppo.usercenter.opensdk_register", shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void setPasswordChecksAndSurvivesARefusedSubmit() throws Exception {
		OneKeyRegSetPswActivity page = openSetPassword();
		assertEquals("Account: 13800138000", ((TextView) view(page, "text_reg_success_account")).getText().toString());
		// Checks run in order: the terms box first, then an empty password, then a space in the
		// password.
		click(page, "submit_psw");
		assertEquals("Please agree to the registration terms", toast());
		((CheckBox) view(page, "register_attention_matter_agree")).setChecked(true);
		click(page, "submit_psw");
		assertEquals("Enter a password", toast());
		type(page, "register_password_input_view", "edit_input_content", "abc 12");
		click(page, "submit_psw");
		assertEquals("Password must be 6 to 16 letters, digits or underscores", toast());

		type(page, "register_password_input_view", "edit_input_content", "secret88");
		// With a valid password the submit ends in the could-not-set toast and the page stays
		// open; the success reply is then fed by hand.
		assertEquals("Could not set the password", clickForToast(page, "submit_psw"));
		assertTrue(!page.isFinishing());

		page.onSubmitPswComplete(JsonParseToObject.parseSubmitPswResult("{\"result\":1001}"));
		// Success sends code 30001001 with the mobile number as user name.
		UserEntity user = (UserEntity) pages.awaitMessage().obj;
		assertEquals(30001001, user.getResultCode());
		assertEquals("13800138000", user.getUserName());
	}

	@Test
	public void backFromSetPasswordCancels() {
		OneKeyRegSetPswActivity page = openSetPassword();
		// Back from here asks for confirmation, and yes sends the cancel code 30001004 and
		// finishes the page.
		click(page, "uc_head_view");
		clickDialog("dialog_btn_yes");
		assertEquals(30001004, ((UserEntity) pages.messages.get(0).obj).getResultCode());
		assertTrue(page.isFinishing());
	}
}
