/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package br.com.draderex.love;

public final class Manifest {
	
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.draderex.ufb3.permission.C2D_MESSAGE";
    }
}
