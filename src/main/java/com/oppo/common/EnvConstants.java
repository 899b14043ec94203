package com.oppo.common;

/**
 * Chooses the server environment of UCURLProvider: 0 is the normal hosts.
 */
public class EnvConstants {

	public static final int ENV = 0;
}
