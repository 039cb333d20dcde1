/*
 * Holds the package's custom permission name as a compile-time string constant.
 */
package com.zaltevik.on3dcamerameasure;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zaltevik.on3dcamerameasure.permission.C2D_MESSAGE";
    }
}
