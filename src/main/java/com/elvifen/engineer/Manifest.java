/*
 * Declares the app's custom permission name as a string constant.
 */
package com.elvifen.engineer;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.elvifen.engineer.permission.JPUSH_MESSAGE";
    }
}
