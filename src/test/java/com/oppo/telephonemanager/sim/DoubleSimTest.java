/*
 * Robolectric tests of the dual-SIM lookups and the operator name on an emulated device.
 */
package com.oppo.telephonemanager.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dual-SIM helpers on a device that has none of the MTK methods. */
@RunWith(RobolectricTestRunner.class)
public class DoubleSimTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void mtkLookupsWithoutTheirMethodsGiveNoValue() {
		// On this device the per-slot lookups are expected to give null, or -1 for the state.
		assertNull(MTKUtils.getLine1Number(context, 0));
		assertNull(MTKUtils.getSimSerialNumber(context, 1));
		assertEquals(-1, MTKUtils.getSimState(context, 0));
	}

	@Test
	public void operatorIsNamedWithoutALineNumber() {
		// Only the operator name is set on the shadow, with no line number, and getOperators is
		// expected to return that name as it is.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Example Net");
		assertEquals("Example Net", SystemInfoHelper.getOperators(context));
	}
}
