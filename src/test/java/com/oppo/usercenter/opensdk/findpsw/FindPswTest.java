/*
 * Drives the password-recovery activity through its screens: account entry, choice of verification
 * way, SMS code or security question, and the new password. Network replies are not awaited. Each
 * test either clicks and reads the resulting toast, or calls one of the activity's result
 * callbacks with JSON parsed by the app's own parser and then idles the main looper so the screen
 * switch has run. The helpers chain in that order: atReset builds on atMobileCode, which builds on
 * atWays and openFromLogin. step reports which screen is showing by probing one control per
 * screen.
 */
package com.oppo.usercenter.opensdk.findpsw;

import static com.oppo.usercenter.opensdk.Pages.click;
import static com.oppo.usercenter.opensdk.Pages.clickDialog;
import static com.oppo.usercenter.opensdk.Pages.clickForToast;
import static com.oppo.usercenter.opensdk.Pages.dialogMessage;
import static com.oppo.usercenter.opensdk.Pages.idle;
import static com.oppo.usercenter.opensdk.Pages.toast;
import static com.oppo.usercenter.opensdk.Pages.type;
import static com.oppo.usercenter.opensdk.Pages.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.Pages;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.parse.JsonParseToObject;
import com.oppo.usercenter.opensdk.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Password recovery. */
@RunWith(RobolectricTestRunner.class)
public class FindPswTest {

	/**
	 * Status reply that offers every way: it carries a phone and an email and none of the
	 * throwMobile, throwEmail or throwQuestion flags that other tests set to hide a way.
	 */
	private static final String ALL_WAYS = "{\"result\":1001,\"verifyCode\":\"s1\",\"mobile\":\"13800138000\",\"email\":\"a@b.example\"}";

	/**
	 * Reaches the page the way a user does, through the login page's forgot-password link, and
	 * builds the recovery page from the very intent the login page started.
	 */
	private static AccountFindPswActivity openFromLogin() {
		AccountLoginActivity login = new Pages().open(AccountLoginActivity.class, "login_btn");
		click(login, "tv_login_tv_forget_pwd");
		Intent intent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(AccountFindPswActivity.class, intent).setup().get();
	}

	/**
	 * Feeds the status reply straight to the callback and idles, so the page ends on whatever
	 * screen that reply leads to, usually the way choice.
	 */
	private static AccountFindPswActivity atWays(String status) throws JSONException {
		AccountFindPswActivity page = openFromLogin();
		page.onGetSecurityStatusResult(JsonParseToObject.parseSecurityStatusResult(status));
		idle();
		return page;
	}

	private static AccountFindPswActivity atMobileCode() throws JSONException {
		return showMobileCode(atWays(ALL_WAYS));
	}

	/**
	 * In these tests channel 1 opens the SMS-code screen, channel 2 the email dialog and channel 3
	 * the security question.
	 */
	private static AccountFindPswActivity showMobileCode(AccountFindPswActivity page) throws JSONException {
		page.onGetComfirmCodeResult(JsonParseToObject.parseGetComfirmCodeResult("{\"result\":1001,\"channel\":1,\"verifyCode\":\"c1\"}"), true);
		idle();
		return page;
	}

	private static AccountFindPswActivity atReset() throws JSONException {
		AccountFindPswActivity page = atMobileCode();
		page.onVerifyBySmsCodeResult(JsonParseToObject.parseVerifyBySmsCodeResult("{\"result\":1001,\"verifyCode\":\"r1\"}"));
		idle();
		return page;
	}

	/**
	 * Returns the index of the first probe that is showing: 0 account entry, 1 way choice, 2 SMS
	 * code, 3 question, 4 new password, or -1 when none is. isShown needs the view and all its
	 * ancestors to be visible, and a probe the lookup did not find (null) is skipped rather than
	 * failing.
	 */
	private static int step(AccountFindPswActivity page) {
		View[] steps = { view(page, "findpsw_check_mobile_btn"), view(page, "verify_user_way_mobile"),
				view(page, "fragment_bind_mobile_bt_send"), view(page, "findpsw_next_step"), view(page, "findpsw_reset_psw") };
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] != null && steps[i].isShown()) {
				return i;
			}
		}
		return -1;
	}

	private static String head(AccountFindPswActivity page) {
		return ((TextView) view(page, "uc_head_view")).getText().toString();
	}

	@Test
	public void closedPageIsNotKeptByItsSteps() throws Exception {
		// Built directly without the login intent, since only whether the page is released after
		// destroy is under test.
		ActivityController<AccountFindPswActivity> controller = Robolectric.buildActivity(AccountFindPswActivity.class).setup();
		WeakReference<AccountFindPswActivity> page = new WeakReference<AccountFindPswActivity>(controller.get());
		// After destroy, and once the controller is dropped, the weak reference is the test's only
		// link to the page; any object still holding the page keeps it reachable and fails the
		// assertion.
		controller.pause().stop().destroy();
		controller = null;
		// System.gc is only a request, so it is retried up to ten times with 20 ms pauses, about
		// 200 ms in all, stopping early once the page is collected.
		for (int i = 0; i < 10 && page.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(page.get());
	}

	@Test
	public void recoverByMobileCodeAndByQuestion() throws Exception {
		AccountFindPswActivity page = openFromLogin();
		type(page, "findpsw_mobile_input_view", "edit_input_content", "test1");
		// In this run the request ends in the Server error toast, so each success reply below is
		// injected through the callback instead.
		assertEquals("Server error", clickForToast(page, "findpsw_check_mobile_btn"));

		// throwEmail set to 1 hides the email way, which the check after the head text confirms.
		page.onGetSecurityStatusResult(JsonParseToObject.parseSecurityStatusResult(
				"{\"result\":1001,\"throwEmail\":1,\"verifyCode\":\"s1\",\"mobile\":\"13800138000\"}"));
		idle();
		assertEquals("< Verify identity", head(page));
		assertEquals(View.GONE, view(page, "verify_user_way_email").getVisibility());
		assertEquals("Server error", clickForToast(page, "verify_user_way_mobile"));

		page.onGetComfirmCodeResult(JsonParseToObject.parseGetComfirmCodeResult("{\"result\":1001,\"channel\":1,\"verifyCode\":\"c1\"}"), true);
		idle();
		// The SMS screen is pre-filled with the mobile number from the status reply; the edit is
		// found inside its input layout by a second lookup.
		assertEquals("13800138000", ((EditText) view(view(page, "activity_bind_mobile_et_mobile"), "edit_input_content")).getText().toString());
		type(page, "activity_bind_mobile_et_smscode", "edit_input_content", "1234");
		assertEquals("Server error", clickForToast(page, "fragment_register_nextstep_btn"));

		page.onVerifyBySmsCodeResult(JsonParseToObject.parseVerifyBySmsCodeResult("{\"result\":1001,\"verifyCode\":\"r1\"}"));
		idle();
		assertEquals("< Find password", head(page));
		type(page, "findpsw_first_input", "edit_input_content", "newpass1");
		type(page, "findpsw_repeate_input", "edit_input_content", "newpass1");
		assertEquals("Server error", clickForToast(page, "findpsw_reset_psw"));
		page.onGetResetPswResult(JsonParseToObject.parseResetPasswordResult("{\"result\":1001}"));
		// Reset success shows a dialog rather than a toast, and its yes button finishes the page.
		assertEquals("Your password has been reset.", dialogMessage());
		clickDialog("dialog_btn_yes");
		assertTrue(page.isFinishing());

		// Second half: a fresh page chooses the question way through channel 3, and the question
		// text comes from the reply.
		page = atWays(ALL_WAYS);
		page.onGetComfirmCodeResult(JsonParseToObject.parseGetComfirmCodeResult(
				"{\"result\":1001,\"channel\":3,\"verifyCode\":\"c1\",\"question\":\"First pet?\"}"), true);
		idle();
		assertEquals("First pet?", ((TextView) view(page, "check_secret_question_title")).getText().toString());
		type(page, "findpsw_question_input_view", "edit_input_content", "rex");
		assertEquals("Server error", clickForToast(page, "findpsw_next_step"));
		page.onCheckSecurityQuestionResult(JsonParseToObject.parseCheckSecQuestionResult("{\"result\":1001,\"verifyCode\":\"r2\"}"));
		idle();
		// Step 4 means the new-password screen is showing after a right answer.
		assertEquals(4, step(page));
	}

	@Test
	public void accountFormats() {
		AccountFindPswActivity page = openFromLogin();
		click(page, "findpsw_check_mobile_btn");
		assertEquals("Enter your account", toast());
		// Each bad account gives the format toast on the same page; the 13-digit entry is two
		// digits longer than the 11-digit mobile accepted below.
		for (String bad : new String[] { "a", "a b", "bad@", "1234567890123" }) {
			type(page, "findpsw_mobile_input_view", "edit_input_content", bad);
			click(page, "findpsw_check_mobile_btn");
			assertEquals(bad, "Account format is wrong", toast());
		}
		// Accepted accounts: an email, an 11-digit mobile, a two-letter name and a name of two
		// non-ASCII characters. Each gets a fresh page, and the dialog record is reset so the
		// dialog checked comes from this click.
		for (String good : new String[] { "User.Name@mail.example", "13800138000", "ab", "\u5f20\u4e09" }) {
			page = openFromLogin();
			ShadowDialog.reset();
			type(page, "findpsw_mobile_input_view", "edit_input_content", good);
			click(page, "findpsw_check_mobile_btn");
			// A progress dialog, rather than a toast, shows the input passed the local checks.
			assertTrue(good, ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		}
	}

	@Test
	public void waysShowOnlyWhenAvailable() throws Exception {
		AccountFindPswActivity page = atWays("{\"result\":1001,\"throwMobile\":1}");
		assertEquals(View.GONE, view(page, "verify_user_way_mobile").getVisibility());
		assertEquals(View.INVISIBLE, view(view(page, "verify_user_way_email"), "bottom_line").getVisibility());
		assertEquals(View.VISIBLE, view(view(page, "verify_user_way_secretquestion"), "bottom_line").getVisibility());

		// With all three ways thrown there is nothing to offer, so the page toasts and stays on
		// the account screen, step 0.
		page = atWays("{\"result\":1001,\"throwMobile\":1,\"throwEmail\":1,\"throwQuestion\":1}");
		assertEquals("No way to verify this account", toast());
		assertEquals(0, step(page));
	}

	@Test
	public void emailWayShowsItsDialog() throws Exception {
		AccountFindPswActivity page = atWays(ALL_WAYS);
		// Channel 2 shows the email dialog at once; no idle is needed before reading it.
		page.onGetComfirmCodeResult(JsonParseToObject.parseGetComfirmCodeResult("{\"result\":1001,\"channel\":2}"), true);
		assertEquals("A reset link has been sent to your email.", dialogMessage());
	}

	@Test
	public void codeAndAnswerChecks() throws Exception {
		AccountFindPswActivity page = atMobileCode();
		// An empty code and a code holding a letter are both refused with their own toasts before
		// any reply; the resend control already has text on this screen.
		click(page, "fragment_register_nextstep_btn");
		assertEquals("Enter the SMS code", toast());
		type(page, "activity_bind_mobile_et_smscode", "edit_input_content", "12a4");
		click(page, "fragment_register_nextstep_btn");
		assertEquals("SMS code length is wrong", toast());
		TextView resend = (TextView) view(page, "fragment_bind_mobile_bt_send");
		assertFalse(resend.getText().toString().isEmpty());

		// The same page is switched to the question channel for the answer checks: an empty
		// answer, then "blue 1", whose space breaks the letters-or-digits rule.
		page.onGetComfirmCodeResult(JsonParseToObject.parseGetComfirmCodeResult(
				"{\"result\":1001,\"channel\":3,\"verifyCode\":\"c1\",\"question\":\"q\"}"), true);
		idle();
		click(page, "findpsw_next_step");
		assertEquals("Enter the answer", toast());
		type(page, "findpsw_question_input_view", "edit_input_content", "blue 1");
		click(page, "findpsw_next_step");
		assertEquals("Answer must be 1 to 20 letters or digits", toast());
	}

	@Test
	public void smsStepShownAgainCountsDownOneSecondPerSecond() throws Exception {
		AccountFindPswActivity page = atMobileCode();
		// Going back and showing the SMS screen again must leave a count that falls one per
		// second. After the 3.5 s sleep the digits of the resend text are read as one number and
		// must still be 56 or more.
		page.onBackPressed();
		page.onGetSecurityStatusResult(JsonParseToObject.parseSecurityStatusResult(ALL_WAYS));
		showMobileCode(page);
		Thread.sleep(3500);
		idle();
		String resend = ((TextView) view(page, "fragment_bind_mobile_bt_send")).getText().toString();
		// replaceAll drops every non-digit, so a text such as "57s" becomes 57.
		assertTrue(resend, Integer.parseInt(resend.replaceAll("\\D", "")) >= 56);
	}

	@Test
	public void resetChecks() throws Exception {
		AccountFindPswActivity page = atReset();
		// Cases run in order on one page, each overwriting both fields: both empty, too short,
		// missing repeat, a hyphen in the repeat, and a mismatch. The hyphen case shows the repeat
		// is held to the same format rule.
		String[][] cases = { { "", "", "Enter the new password" }, { "abc", "", "Password must be 6 to 16 letters, digits or underscores" },
				{ "abc_12", "", "Repeat the new password" }, { "abc_12", "abc-12", "Password must be 6 to 16 letters, digits or underscores" },
				{ "abc_12", "abc_13", "The two passwords differ" } };
		for (String[] c : cases) {
			type(page, "findpsw_first_input", "edit_input_content", c[0]);
			type(page, "findpsw_repeate_input", "edit_input_content", c[1]);
			click(page, "findpsw_reset_psw");
			assertEquals(c[2], toast());
		}
	}

	@Test
	public void expiredVerificationAndBackReturnToTheFirstStep() throws Exception {
		AccountFindPswActivity page = atMobileCode();
		// Result 3009 with its own resultMsg still gives the local expired text here and returns
		// to step 0, unlike the reset callback below, which shows the server text.
		page.onVerifyBySmsCodeResult(JsonParseToObject.parseVerifyBySmsCodeResult("{\"result\":3009,\"resultMsg\":\"from server\"}"));
		idle();
		assertEquals("Verification has expired. Start again", toast());
		assertEquals(0, step(page));

		page = atReset();
		// Back from the reset screen returns to the first step, not one screen back; a second back
		// from step 0 finishes the page.
		page.onBackPressed();
		idle();
		assertEquals(0, step(page));
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void resetErrorsFallBackFromServerTextToLocalText() throws Exception {
		AccountFindPswActivity page = atReset();
		// 4002 maps to a local text; 3009 prefers resultMsg when present and otherwise falls back
		// to the local expired text; the unmapped 4999 ends in the no-network text; and a null
		// result gives Server error.
		page.onGetResetPswResult(JsonParseToObject.parseResetPasswordResult("{\"result\":4002}"));
		assertEquals("Verification code is wrong", toast());
		page.onGetResetPswResult(JsonParseToObject.parseResetPasswordResult("{\"result\":3009,\"resultMsg\":\"from server\"}"));
		assertEquals("from server", toast());
		page.onGetResetPswResult(JsonParseToObject.parseResetPasswordResult("{\"result\":3009}"));
		assertEquals("Verification has expired. Start again", toast());
		page.onGetResetPswResult(JsonParseToObject.parseResetPasswordResult("{\"result\":4999}"));
		assertEquals("No network connection", toast());
		page.onGetResetPswResult(null);
		assertEquals("Server error", toast());
	}
}
