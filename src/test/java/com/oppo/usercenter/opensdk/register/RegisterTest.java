/*
 * Robolectric tests that drive AccountRegisterActivity through its mobile-number, SMS-code and
 * password steps, then check what reaches the caller. No reply comes from a server: each test
 * calls a step's completion callback (onMoblieCheckCompeleted, onCodeCheckCompeleted,
 * onRegUserCompeleted) with a result parsed from hand-written JSON. Clicks that would ask the
 * server are only expected to end in a "Server error" toast. The shared Pages object supplies the
 * messenger for the launch intent and gathers the messages sent back through it, which the tests
 * decode into a UserEntity. Other tests cover input checks and their toasts, the resend countdown,
 * code expiry, SMS auto-fill, the terms page and the back dialog.
 */
package com.oppo.usercenter.opensdk.register;

import static com.oppo.usercenter.opensdk.Pages.click;
import static com.oppo.usercenter.opensdk.Pages.clickDialog;
import static com.oppo.usercenter.opensdk.Pages.clickForToast;
import static com.oppo.usercenter.opensdk.Pages.dialogMessage;
import static com.oppo.usercenter.opensdk.Pages.idle;
import static com.oppo.usercenter.opensdk.Pages.toast;
import static com.oppo.usercenter.opensdk.Pages.type;
import static com.oppo.usercenter.opensdk.Pages.view;
import static com.oppo.usercenter.opensdk.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.Pages;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.parse.JsonParseToObject;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterUserTask;
import com.oppo.usercenter.opensdk.widget.WaitTimeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Mobile registration and its terms page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * JUnit makes a new test instance for each test method, so the collected messages start empty
	 * in every test and messages.get(0) is that test's first message.
	 */
	private final Pages pages = new Pages();

	/**
	 * A successful mobile check: codeLen 6 matches the six-digit codes typed later, and deadline
	 * 300 keeps the code valid through any test, whereas expiredCodeIsRefused shows a deadline of
	 * 1 has lapsed after 1.5 s.
	 */
	private static final String MOBILE_CHECKED = "{\"result\":1001,\"verifyCode\":\"v1\",\"codeLen\":6,\"deadline\":300}";

	private AccountRegisterActivity openRegister() {
		return pages.open(AccountRegisterActivity.class, "register_btn");
	}

	/** The mobile-check reply for 13800138000. */
	private static RegisterMobileCheckTask.RegisterCheckMobileResult checked(String json) throws Exception {
		RegisterMobileCheckTask.RegisterCheckMobileResult result = JsonParseToObject.parseCheckMoblieResult(json);
		// The reply JSON carries no mobile, so it is set here; step two's tip ("A code was sent to
		// ...") and step three's account line show this number.
		result.mobile = "13800138000";
		return result;
	}

	private static void toStepTwo(AccountRegisterActivity page, String json) throws Exception {
		// The tests pass true to move on from the first step; resentCodeLastsUntilItsOwnDeadline
		// passes false for a resend while already on step two.
		page.onMoblieCheckCompeleted(checked(json), true);
		// Runs the UI work the callback posted, so the next step's views exist before the test
		// looks them up.
		idle();
	}

	/**
	 * The code-check callback acts on the state the mobile check left, so step two must be reached
	 * first.
	 */
	private static void toStepThree(AccountRegisterActivity page) throws Exception {
		toStepTwo(page, MOBILE_CHECKED);
		page.onCodeCheckCompeleted(JsonParseToObject.parseCheckCodeResult("{\"result\":1001}"));
		idle();
	}

	/**
	 * The full path: each click proves the page reached that step and tried the server, then the
	 * reply is fed in by hand; the last callback must log in with the given password, report to
	 * the caller and finish the page.
	 */
	@Test
	public void registerThroughTheThreeSteps() throws Exception {
		AccountRegisterActivity page = openRegister();
		((CheckBox) view(page, "register_attention_matter_agree")).setChecked(true);
		type(page, "register_mobile_input_view", "edit_input_content", "13800138000");
		// This toast is only reached once the terms box is ticked and a number typed; otherwise
		// one of the toasts in stepChecksShowTheirToasts comes first.
		assertEquals("Server error", clickForToast(page, "register_check_mobile_btn"));

		toStepTwo(page, MOBILE_CHECKED);
		assertEquals("A code was sent to 13800138000", ((TextView) view(page, "register_code_tips")).getText().toString());
		type(page, "register_code_input_view", "edit_input_content", "123456");
		assertEquals("Server error", clickForToast(page, "fragment_register_nextstep_btn"));

		page.onCodeCheckCompeleted(JsonParseToObject.parseCheckCodeResult("{\"result\":1001,\"verifyCode\":\"v2\"}"));
		idle();
		assertEquals("Account: 13800138000", ((TextView) view(page, "text_reg_success_account")).getText().toString());
		type(page, "register_password_input_view", "edit_input_content", "password5");
		assertEquals("Server error", clickForToast(page, "register_check_mobile_btn"));

		RegisterUserTask.RegisterUserResult registered = JsonParseToObject
				.parseRegisterUserResult("{\"result\":1001,\"username\":\"test5\",\"ssoid\":\"55\"}");
		// The JSON holds no password, so it is set here; the page signs in with it after
		// registering, and failedAutoLoginHandsTheLoginResultToTheCaller shows that a wrong one
		// leads to the login page instead.
		registered.password = "password5";
		page.onRegUserCompeleted(registered);
		// The first message back must have what 30001000; its payload decodes to the register
		// result checked below.
		assertEquals(30001000, pages.awaitMessage().what);
		UserEntity user = Pages.registerResult(pages.messages.get(0));
		assertEquals(30001001, user.getResultCode());
		assertEquals("test5", user.getUserName());
		assertTrue(page.isFinishing());
	}

	/**
	 * Registration succeeds but the automatic login with "wrong-5" does not, so the page opens the
	 * login page and stays open until that page's result comes back.
	 */
	@Test
	public void failedAutoLoginHandsTheLoginResultToTheCaller() throws Exception {
		AccountRegisterActivity page = openRegister();
		toStepThree(page);
		RegisterUserTask.RegisterUserResult registered = JsonParseToObject
				.parseRegisterUserResult("{\"result\":1001,\"username\":\"test5\",\"ssoid\":\"55\"}");
		registered.password = "wrong-5";
		page.onRegUserCompeleted(registered);
		// This is the intent started for the login page; below, it both builds that page and
		// serves as the request that receiveResult answers.
		Intent login = Pages.awaitStarted(page);
		assertFalse(page.isFinishing());

		final AccountLoginActivity loginPage = Robolectric.buildActivity(AccountLoginActivity.class, login).setup().get();
		type(loginPage, "input_password_layout", "edit_input_content", "password5");
		click(loginPage, "btn_login");
		// Login completes asynchronously, so the test polls until the login page is finishing
		// before reading its result.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loginPage.isFinishing();
			}
		});
		// Hands the login page's result code and intent back to the register page as if that page
		// had been started for a result; only then does the register page report and finish.
		shadowOf(page).receiveResult(login, shadowOf(loginPage).getResultCode(), shadowOf(loginPage).getResultIntent());
		UserEntity user = Pages.registerResult(pages.awaitMessage());
		assertEquals(30001001, user.getResultCode());
		assertEquals("test5", user.getUserName());
		assertTrue(page.isFinishing());
	}

	/**
	 * Rebuilds the activity while it is on the password step; the recreated page must come back
	 * open rather than finish.
	 */
	@Test
	public void passwordStepSurvivesRecreation() throws Exception {
		// The activity is built by hand rather than through openRegister because recreate() needs
		// the ActivityController; the messenger extra is added to the launcher intent here.
		Intent intent = Pages.fromLauncher("register_btn").putExtra(Pages.KEY_MESSENGER, pages.messenger);
		ActivityController<AccountRegisterActivity> register = Robolectric.buildActivity(AccountRegisterActivity.class, intent).setup();
		toStepThree(register.get());
		register.recreate();
		idle();
		assertFalse(register.get().isFinishing());
	}

	/**
	 * The terms link starts RegisterClauseActivity, whose WebView must load the English terms page
	 * under the test's default locale.
	 */
	@Test
	public void termsPageLoadsTheTermsForTheLocale() {
		AccountRegisterActivity page = openRegister();
		click(page, "register_clause");
		Intent terms = shadowOf(page).getNextStartedActivity();
		RegisterClauseActivity clause = Robolectric.buildActivity(RegisterClauseActivity.class, terms).setup().get();
		WebView web = (WebView) view(clause, "wv_web");
		assertEquals("http://www.accounts.example/usercenter/document/300/register_english.html",
				shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * The launcher's quick-register request must carry the register action, resolve through the
	 * manifest to AccountRegisterActivity, and include the messenger extra.
	 */
	@Test
	public void quickRegisterOpensRegistrationForTheCaller() {
		Intent intent = Pages.fromLauncher("reqQuickRegister");
		assertEquals("com.oppo.usercenter.opensdk_register", intent.getAction());
		assertEquals(AccountRegisterActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		assertTrue(intent.getParcelableExtra(Pages.KEY_MESSENGER) != null);
	}

	/**
	 * The line number set on the shadow TelephonyManager must appear in the mobile field as soon
	 * as the page opens.
	 */
	@Test
	public void phoneFieldIsFilledFromTheSim() {
		shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900139000");
		AccountRegisterActivity page = openRegister();
		assertEquals("13900139000", ((EditText) view(view(page, "register_mobile_input_view"), "edit_input_content")).getText().toString());
	}

	/**
	 * The mobile-step checks run in a fixed order (terms agreement, then an empty number, then the
	 * network), and each click fails at the first check not met.
	 */
	@Test
	public void stepChecksShowTheirToasts() throws Exception {
		AccountRegisterActivity page = openRegister();
		click(page, "register_check_mobile_btn");
		assertEquals("Please agree to the registration terms", toast());
		((CheckBox) view(page, "register_attention_matter_agree")).setChecked(true);
		click(page, "register_check_mobile_btn");
		assertEquals("Enter your mobile number", toast());
		type(page, "register_mobile_input_view", "edit_input_content", "13800138000");
		// Clearing the active network is how this test makes the page see no connection.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(page, "register_check_mobile_btn");
		assertEquals("No network connection", toast());
	}

	/**
	 * An empty code is refused first, then a code whose length differs from codeLen (4 against 6);
	 * reaching step two also starts the resend countdown at 60 s with the button disabled.
	 */
	@Test
	public void codeStepChecksTheCodeAndCountsDown() throws Exception {
		AccountRegisterActivity page = openRegister();
		toStepTwo(page, MOBILE_CHECKED);
		click(page, "fragment_register_nextstep_btn");
		assertEquals("Enter the SMS code", toast());
		type(page, "register_code_input_view", "edit_input_content", "1234");
		click(page, "fragment_register_nextstep_btn");
		assertEquals("SMS code length is wrong", toast());

		TextView resend = (TextView) view(page, "fragment_resend_verifycode_btn");
		Pages.awaitText(resend, "Resend in 60 s");
		assertEquals(false, resend.isEnabled());
	}

	/**
	 * A WaitTimeButton built from a Context alone, outside any layout, must count down the same
	 * way once startTimer is called.
	 */
	@Test
	public void resendButtonMadeInCodeCountsDown() throws Exception {
		WaitTimeButton resend = new WaitTimeButton(RuntimeEnvironment.getApplication());
		resend.startTimer(60);
		Pages.awaitText(resend, "Resend in 60 s");
		resend.onDestory();
	}

	/**
	 * With deadline 1 and a 1.5 s wait the code has lapsed, so the page refuses it locally instead
	 * of asking the server.
	 */
	@Test
	public void expiredCodeIsRefused() throws Exception {
		AccountRegisterActivity page = openRegister();
		toStepTwo(page, "{\"result\":1001,\"verifyCode\":\"v1\",\"codeLen\":6,\"deadline\":1}");
		Thread.sleep(1500);
		type(page, "register_code_input_view", "edit_input_content", "123456");
		click(page, "fragment_register_nextstep_btn");
		assertEquals("SMS code has expired. Get a new one", toast());
	}

	/**
	 * The resend (false) with deadline 5 replaces the first code's deadline of 1, so after the
	 * same 1.5 s wait the code still goes to the server, hence "Server error" rather than the
	 * expiry toast.
	 */
	@Test
	public void resentCodeLastsUntilItsOwnDeadline() throws Exception {
		AccountRegisterActivity page = openRegister();
		toStepTwo(page, "{\"result\":1001,\"verifyCode\":\"v1\",\"codeLen\":6,\"deadline\":1}");
		page.onMoblieCheckCompeleted(checked("{\"result\":1001,\"verifyCode\":\"v2\",\"codeLen\":6,\"deadline\":5}"), false);
		Thread.sleep(1500);
		type(page, "register_code_input_view", "edit_input_content", "123456");
		assertEquals("Server error", clickForToast(page, "fragment_register_nextstep_btn"));
	}

	/**
	 * An SMS_RECEIVED broadcast with one PDU, in the "pdus" and "format" extras that
	 * SmsMessage.createFromPdu reads; the page must pull the six digits out of the text into the
	 * code field.
	 */
	@Test
	public void smsFromTheServiceNumberFillsTheCode() throws Exception {
		AccountRegisterActivity page = openRegister();
		toStepTwo(page, MOBILE_CHECKED);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { deliverPdu("106575551234", "Your code is 482913") });
		sms.putExtra("format", "3gpp");
		// Sent through the page so that a receiver the page registered can get it; idle() then
		// runs the delivery.
		page.sendBroadcast(sms);
		idle();
		assertEquals("482913", ((EditText) view(view(page, "register_code_input_view"), "edit_input_content")).getText().toString());
	}

	/**
	 * The password must be non-empty and 6 to 16 letters, digits or underscores, so "abc-123"
	 * fails on its hyphen; each click on the show-password control switches the field between the
	 * HideReturns and Password transformations.
	 */
	@Test
	public void passwordStepChecksAndShowsThePassword() throws Exception {
		AccountRegisterActivity page = openRegister();
		toStepThree(page);
		click(page, "register_check_mobile_btn");
		assertEquals("Enter a password", toast());
		type(page, "register_password_input_view", "edit_input_content", "abc-123");
		click(page, "register_check_mobile_btn");
		assertEquals("Password must be 6 to 16 letters, digits or underscores", toast());

		EditText password = (EditText) view(view(page, "register_password_input_view"), "edit_input_content");
		click(page, "register_show_pwd_tv");
		assertEquals(android.text.method.HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
		click(page, "register_show_pwd_tv");
		assertEquals(android.text.method.PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
	}

	/**
	 * The text shown for a failed check is the local text for 3004, the server's resultMsg for
	 * 3009 when the reply has one, the local text for 3009 when it doesn't, and "No network
	 * connection" for a code outside these (4999).
	 */
	@Test
	public void errorCodesFallBackFromServerTextToLocalText() throws Exception {
		AccountRegisterActivity page = openRegister();
		page.onMoblieCheckCompeleted(JsonParseToObject.parseCheckMoblieResult("{\"result\":3004}"), true);
		assertEquals("Mobile number is already registered", toast());
		page.onMoblieCheckCompeleted(JsonParseToObject.parseCheckMoblieResult("{\"result\":3009,\"resultMsg\":\"from server\"}"), true);
		assertEquals("from server", toast());
		page.onMoblieCheckCompeleted(JsonParseToObject.parseCheckMoblieResult("{\"result\":3009}"), true);
		assertEquals("Verification has expired. Start again", toast());
		page.onMoblieCheckCompeleted(JsonParseToObject.parseCheckMoblieResult("{\"result\":4999}"), true);
		assertEquals("No network connection", toast());
	}

	/**
	 * Back on the first step asks first; confirming sends the caller code 30001004 with the
	 * message "register cancle" and finishes the page.
	 */
	@Test
	public void backAsksAndCancelsTheRegistration() {
		AccountRegisterActivity page = openRegister();
		page.onBackPressed();
		assertEquals("Do you want to stop registering?", dialogMessage());
		clickDialog("dialog_btn_yes");
		UserEntity user = Pages.registerResult(pages.messages.get(0));
		assertEquals(30001004, user.getResultCode());
		assertEquals("register cancle", user.getResultMsg());
		assertTrue(page.isFinishing());
	}

	/** A GSM SMS-DELIVER PDU with a 7-bit text. */
	private static byte[] deliverPdu(String from, String text) {
		// Written byte by byte in the order the fields are read: two leading bytes, the sender
		// address, two zero bytes, a seven-byte time stamp, then the text length and the packed
		// text.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The address length counts digits (12 for "106575551234"), not the bytes that follow.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd count of digits gets an F filler so the digits pair up into whole bytes; 12
		// digits need none.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair goes in with its digits swapped: "10" becomes "01", written as 0x01, then
			// "65" is written as 0x56.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x00);
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		// The length counts characters, each 7 bits once packed, not output bytes: 19 for "Your
		// code is 482913".
		pdu.write(text.length());
		int bits = 0;
		int acc = 0;
		for (char c : text.toCharArray()) {
			// Characters are packed low bits first: 'Y' (0x59) alone holds 7 bits; 'o' (0x6F)
			// shifted by 7 makes acc 0x37D9 with 14 bits, so 0xD9 is written and 0x37 carries over
			// with 6 bits.
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>>= 8;
				bits -= 8;
			}
		}
		// Leftover bits go out in one final byte: 19 characters make 133 bits, which is 16 full
		// bytes plus one byte holding the last 5 bits.
		if (bits > 0) {
			pdu.write(acc);
		}
		return pdu.toByteArray();
	}
}
