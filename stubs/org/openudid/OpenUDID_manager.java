/*
 * Stand-in for OpenUDID_manager (not in the registry). The app never syncs it, so it is never
 * initialized and callers fall back to ANDROID_ID.
 */
package org.openudid;

public class OpenUDID_manager {

	public static boolean isInitialized() {
		return false;
	}

	public static String getOpenUDID() {
		return null;
	}
}
