/*
 * Tests the login activity against the accounts server at the test host, the saved-account list,
 * and the launcher's status, result and logout buttons. Login results reach the test as messages
 * collected by the Pages instance, and awaitMessage waits for one to arrive. Inputs are typed into
 * edits found by the ids of their layouts and inner fields. Outcomes are read from toasts,
 * dialogs, view visibility and saved preferences.
 */
package com.oppo.usercenter.opensdk.login;

import static com.oppo.usercenter.opensdk.Pages.click;
import static com.oppo.usercenter.opensdk.Pages.clickForToast;
import static com.oppo.usercenter.opensdk.Pages.dialogMessage;
import static com.oppo.usercenter.opensdk.Pages.toast;
import static com.oppo.usercenter.opensdk.Pages.type;
import static com.oppo.usercenter.opensdk.Pages.view;
import static com.oppo.usercenter.opensdk.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.Pages;
import com.oppo.usercenter.opensdk.UsercenterSDKTestActivity;
import com.oppo.usercenter.opensdk.parse.JsonParseToObject;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.opensdk.widget.VerifyCodeRefreshView;
import com.oppo.usercenter.sdk.AccountAgent;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Login against the accounts stand-in, saved accounts, status, logout and result. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * An instance field, so JUnit's new instance per test gives each test fresh Pages and its own
	 * message list.
	 */
	private final Pages pages = new Pages();

	private AccountLoginActivity openLogin() {
		return pages.open(AccountLoginActivity.class, "login_btn");
	}

	/**
	 * The user name goes into the auto-complete text inside its layout and the password into the
	 * plain edit of its own layout.
	 */
	private static void enter(AccountLoginActivity page, String name, String password) {
		type(page, "input_username_layout", "multi_autocomple_text", name);
		type(page, "input_password_layout", "edit_input_content", password);
	}

	/**
	 * Returns the toast the login click leads to; the failure cases use this.
	 */
	private static String login(AccountLoginActivity page, String name, String password) throws Exception {
		enter(page, name, password);
		return clickForToast(page, "btn_login");
	}

	/** The code the stand-in drew in its last image for the name. */
	private static String codeOfImage(String name) throws Exception {
		InputStream in = new URL("http://auth.accounts.example/stub/verifyCode?loginName=" + name).openStream();
		// The \A delimiter makes the scanner return the whole reply body as one token.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Keeps only the digits of the code field; if the reply has no such field, replaceAll
		// returns it unchanged and the typed code is simply wrong.
		return reply.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void rightLoginReachesTheCallerAndIsSaved() throws Exception {
		AccountLoginActivity page = openLogin();
		enter(page, "test1", "password1");
		click(page, "btn_login");
		// Waits for the page's result; 30001001 is the success code, the same one used when saving
		// a logged-in user further down.
		UserEntity user = (UserEntity) pages.awaitMessage().obj;
		assertEquals(30001001, user.getResultCode());
		assertEquals("test1", user.getUserName());
		assertFalse(user.getToken().isEmpty());
		assertTrue(page.isFinishing());
		// The same token is then readable through AccountAgent for the id passed, and the name has
		// joined the saved account list.
		assertEquals(user.getToken(), AccountAgent.getToken(page, "10011"));
		assertTrue(SPreferenceHelper.getAccountList(page).contains("test1"));
	}

	@Test
	public void secondWrongPasswordAsksForTheImageCode() throws Exception {
		AccountLoginActivity page = openLogin();
		// The image-code row stays hidden after one wrong password and appears after the second.
		assertEquals("Wrong password", login(page, "test2", "wrong-1"));
		View codeRow = view(page, "input_login_verifycode");
		assertEquals(View.GONE, codeRow.getVisibility());
		assertEquals("Wrong password", login(page, "test2", "wrong-2"));
		assertEquals(View.VISIBLE, codeRow.getVisibility());
		final ImageView image = (ImageView) view(page, "img_edit_verifycode");
		final Drawable first = image.getDrawable();
		assertNotNull(first);

		// Refresh loads a new image later, so the test waits until the drawable object differs
		// rather than idling once.
		click(page, "img_refresh_verifycode");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != first;
			}
		});
		// Keeps the bitmap now on screen, then feeds a refresh reply with an empty image; that
		// failed refresh must not recycle the bitmap still shown.
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		((VerifyCodeRefreshView) view(page, "img_refresh_verifycode")).onVerifyCodeCompeleted(
				JsonParseToObject.parseLoginVCodeResult("{\"resultCode\":1001,\"verifyCodeImage\":\"\"}"));
		assertFalse(shown.isRecycled());
		// The right code is fetched from the server for test2, so this attempt with the right
		// password succeeds.
		type(page, "input_login_verifycode", "edit_login_verifycode", codeOfImage("test2"));
		enter(page, "test2", "password2");
		click(page, "btn_login");
		assertEquals("test2", ((UserEntity) pages.awaitMessage().obj).getUserName());
	}

	@Test
	public void savedNamesFillTheListAndDeleteRemovesThem() {
		Context context = RuntimeEnvironment.getApplication();
		// Two names are saved before the page opens, so its list is built from them.
		SPreferenceHelper.setAccountList(context, Arrays.asList("alpha", "beta"));
		AccountLoginActivity page = openLogin();
		ListView list = (ListView) view(page, "multi_filter_list");
		assertEquals(2, list.getAdapter().getCount());

		// Clicking position 1 fills the name field with the second saved name.
		list.performItemClick(null, 1, 1);
		assertEquals("beta", ((TextView) view(page, "multi_autocomple_text")).getText().toString());

		// Row 0 is built straight from the adapter to reach its delete icon; deleting removes
		// alpha from the list and from the stored preference alike.
		View row = list.getAdapter().getView(0, null, list);
		view(row, "account_del_img").performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("beta"), Arrays.asList(SPreferenceHelper.getAccountList(context).toArray()));
	}

	@Test
	public void suggestedNamesJoinTheSavedOnes() {
		SPreferenceHelper.setAccountList(RuntimeEnvironment.getApplication(), Arrays.asList("alpha"));
		// Opened through Pages.fromLauncher with reqToken, the list puts the saved name first and
		// four further names after it, five rows in all.
		Intent intent = Pages.fromLauncher("reqToken");
		AccountLoginActivity page = Robolectric.buildActivity(AccountLoginActivity.class, intent).setup().get();
		ListView list = (ListView) view(page, "multi_filter_list");
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("alpha", list.getAdapter().getItem(0));
		assertEquals("test4", list.getAdapter().getItem(4));
	}

	@Test
	public void statusResultAndLogoutOfTheSavedLogin() {
		// A UserEntity saved before the launcher opens makes isLogin report true with its name and
		// token; after logout the same button reports false with an empty name and token.
		AccountPrefUtils.saveUserEntity(RuntimeEnvironment.getApplication(),
				new UserEntity(30001001, "login success", "test1", "token-1"));
		UsercenterSDKTestActivity launcher = Robolectric.setupActivity(UsercenterSDKTestActivity.class);
		TextView text = (TextView) view(launcher, "textView1");

		click(launcher, "account_isLogin_test");
		assertEquals("isLogin = true\nuserName = test1\ntoken = token-1", text.getText().toString());
		click(launcher, "account_result_test");
		assertTrue(text.getText().toString().contains("accountName = test1"));
		click(launcher, "account_logout_test");
		click(launcher, "account_isLogin_test");
		assertEquals("isLogin = false\nuserName = \ntoken = ", text.getText().toString());
	}

	@Test
	public void inputChecksShowTheirToasts() throws Exception {
		AccountLoginActivity page = openLogin();
		// Cases on one page: both empty, each one empty, then five and seventeen characters, the
		// lengths just outside the 6 to 16 range.
		String[][] cases = { { "", "", "Enter your account and password" }, { "", "password1", "Enter your account" },
				{ "test1", "", "Enter your password" }, { "test1", "12345", "Password must be 6 to 16 letters, digits or underscores" },
				{ "test1", "12345678901234567", "Password must be 6 to 16 letters, digits or underscores" } };
		for (String[] c : cases) {
			enter(page, c[0], c[1]);
			click(page, "btn_login");
			assertEquals(c[2], toast());
		}
		// With no active network, an otherwise valid login stops at the no-network toast.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		enter(page, "test1", "password1");
		click(page, "btn_login");
		assertEquals("No network connection", toast());
	}

	@Test
	public void unknownAccountThreeTimesShowsTheDialog() throws Exception {
		AccountLoginActivity page = openLogin();
		// The first two unknown-account attempts toast; the third shows a dialog, awaited because
		// it appears only once the reply arrives.
		assertEquals("Account does not exist", login(page, "nobody", "password1"));
		assertEquals("Account does not exist", login(page, "nobody", "password1"));
		enter(page, "nobody", "password1");
		click(page, "btn_login");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
			}
		});
		assertTrue(dialogMessage().startsWith("Login failed three times"));
	}

	@Test
	public void imageCodeChecks() throws Exception {
		AccountLoginActivity page = openLogin();
		// Two wrong passwords turn the image code on; then an empty code and a two-digit code are
		// each refused with their own toast.
		login(page, "test3", "wrong-1");
		login(page, "test3", "wrong-2");
		enter(page, "test3", "password3");
		click(page, "btn_login");
		assertEquals("Enter the code in the image", toast());
		type(page, "input_login_verifycode", "edit_login_verifycode", "12");
		click(page, "btn_login");
		assertEquals("Wrong verification code", toast());

		String right = codeOfImage("test3");
		// Picks a four-digit code certain to differ from the right one; after this refusal the
		// code field is cleared.
		type(page, "input_login_verifycode", "edit_login_verifycode", right.equals("0000") ? "1111" : "0000");
		assertEquals("Wrong verification code", clickForToast(page, "btn_login"));
		assertEquals("", ((TextView) view(page, "edit_login_verifycode")).getText().toString());
	}

	@Test
	public void backCancelsTheLogin() {
		AccountLoginActivity page = openLogin();
		click(page, "uc_head_view");
		// Read without waiting: the cancel message, code 30001004, is already there when the click
		// returns, and the page finishes.
		UserEntity user = (UserEntity) pages.messages.get(0).obj;
		assertEquals(30001004, user.getResultCode());
		assertEquals("login cancle", user.getResultMsg());
		assertTrue(page.isFinishing());
	}
}
