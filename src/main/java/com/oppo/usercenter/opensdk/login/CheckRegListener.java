/*
 * Receives the result of each CheckRegResultTask registration-status poll.
 */
package com.oppo.usercenter.opensdk.login;

import com.oppo.usercenter.opensdk.parse.CheckRegResultTask;

public interface CheckRegListener {
	
	void onCheckRegComplete(CheckRegResultTask.CheckRegResult result);
	
}
