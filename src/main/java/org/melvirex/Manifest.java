/*
 * Declares the app's custom permission name as a string constant.
 */
package org.melvirex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "org.melvirex.permission.JPUSH_MESSAGE";
    }
}
