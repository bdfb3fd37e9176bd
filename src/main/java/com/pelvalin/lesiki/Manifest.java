/*
 * Holds the package-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.pelvalin.lesiki;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelvalin.lesiki.permission.C2D_MESSAGE";
    }
}
