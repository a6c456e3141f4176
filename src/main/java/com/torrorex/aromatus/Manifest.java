/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.torrorex.aromatus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torrorex.aromatus.permission.C2D_MESSAGE";
    }
}
