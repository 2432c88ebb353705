/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant for code references.
 */
package com.eldero.luolong;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.eldero.luolong.permission.C2D_MESSAGE";
    }
}
