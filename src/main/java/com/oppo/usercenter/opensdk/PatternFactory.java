/*
 * Compiles the given regular expression anew on each call.
 */
package com.oppo.usercenter.opensdk;

import java.util.regex.Pattern;

public class PatternFactory {

	public static Pattern create(String regex) {
		return Pattern.compile(regex);
	}
}
