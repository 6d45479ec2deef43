package th.co.obmevio.firelikethesong.and;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

	/** Permissions used by this application. */
	public static final class permission {
		/**
		 * Name keeps the package prefix that the C2D_MESSAGE permission requires.
		 */
		public static final String C2D_MESSAGE = "th.co.obmevio.firelikethesong.and.permission.C2D_MESSAGE";
	}
}
