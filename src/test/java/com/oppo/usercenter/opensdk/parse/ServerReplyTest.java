/*
 * Robolectric tests, run under Robolectric because android.util.Base64 is an Android class.
 * RegisterUserTask.parserServerResult must give null whenever it cannot accept the signed
 * envelope. The JsonParseToObject parsers must leave absent or JSON-null fields at their defaults,
 * throw on a field of the wrong type, and drop list entries that are not objects.
 */
package com.oppo.usercenter.opensdk.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.KeyPair;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How replies are read: the signature check and the JSON parsers. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {

	@Test
	public void parserServerResultRefusesOtherKeysAndBadInput() throws Exception {
		// The key pair is made on the spot, so the reply below is well formed but signed with a
		// key the task cannot hold, and its check must fail.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// The signature covers the Base64 text placed under "response", not the decoded JSON.
		String response = Base64.encodeToString("{\"result\":1001}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(pair.getPrivate());
		signature.update(response.getBytes(StandardCharsets.UTF_8));
		String reply = new JSONObject().put("response", response)
				.put("sign", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)).toString();

		// The task is built with null because only its parser is exercised.
		RegisterUserTask task = new RegisterUserTask(null);
		// The shape is right and the signature is valid for its own key, so null here comes from
		// the key mismatch alone.
		assertNull(task.parserServerResult(reply));
		assertNull(task.parserServerResult(""));
		assertNull(task.parserServerResult("not json"));
		// This is the same response with no "sign" field, which must also give null rather than
		// throw.
		assertNull(task.parserServerResult("{\"response\":\"" + response + "\"}"));
	}

	@Test
	public void parsersKeepDefaultsAndRejectWrongTypes() throws Exception {
		LoginAccountTask.LoginResult login = JsonParseToObject
				.parseLoginResult("{\"resultCode\":3008,\"userName\":null}");
		assertEquals(3008, login.resultCode);
		assertNull(login.userName);
		// isVerifyCode is absent from the JSON, so it keeps its default of 0; the JSON null for
		// userName stays Java null, not the text "null".
		assertEquals(0, login.isVerifyCode);
		assertNull(JsonParseToObject.parseLoginResult(""));
		try {
			// Empty text in parseLoginResult gives null, but a wrong type in
			// parseCheckMoblieResult must surface as JSONException.
			JsonParseToObject.parseCheckMoblieResult("{\"result\":\"abc\"}");
			throw new AssertionError("a wrong type must throw");
		} catch (JSONException expected) {
		}

		// The second list element is the number 5, not an object, so it is skipped and one
		// question remains.
		FindPswCheckQuestionTask.CheckSecurityQuestionResult questions = JsonParseToObject.parseCheckSecQuestionResult(
				"{\"result\":1001,\"questionList\":[{\"qid\":1,\"question\":\"q\",\"answer\":\"a\"},5]}");
		assertEquals(1, questions.questionList.size());
		assertEquals("q", questions.questionList.get(0).question);
	}
}
