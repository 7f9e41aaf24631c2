/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package it.ixnolix.shaolinfury;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "it.ixnolix.shaolinfury.permission.C2D_MESSAGE";
	}
}
