/*
 * Receives the result of a CheckSimStateTask one-key registration check.
 */
package com.oppo.usercenter.opensdk.login;

import com.oppo.usercenter.opensdk.parse.CheckSimStateTask;

public interface CheckSimListener {
	
	void onCheckCompleted(CheckSimStateTask.CheckSimResult result);

}
