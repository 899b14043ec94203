/*
 * Receives the LoginAccountTask result once the login request finishes.
 */
package com.oppo.usercenter.opensdk.login;

import com.oppo.usercenter.opensdk.parse.LoginAccountTask;

public interface AccountLoginListener {
	void onLoginCompeleted(LoginAccountTask.LoginResult loginResult);
}
