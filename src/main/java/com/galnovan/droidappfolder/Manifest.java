package com.galnovan.droidappfolder;

/**
 * Stub class for the manifest.
 */
public final class Manifest {

	/**
	 * Stub class for the permissions.
	 */
	public static final class permission {
		/**
		 * Permission name string for C2D messaging, built from the app's package name.
		 */
		public static final String C2D_MESSAGE = "com.galnovan.droidappfolder.permission.C2D_MESSAGE";
	}
}
