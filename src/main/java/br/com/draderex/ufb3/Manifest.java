/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package br.com.draderex.ufb3;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="br.com.draderex.ufb3.permission.C2D_MESSAGE";
    }
}
