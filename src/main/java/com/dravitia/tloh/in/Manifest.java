/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.dravitia.tloh.in;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.kzgj.heroes.jiancn.permission.C2D_MESSAGE";
    }
}
