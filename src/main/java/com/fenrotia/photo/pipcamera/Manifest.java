/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.fenrotia.photo.pipcamera;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.fenrotia.photo.pipcamera.permission.C2D_MESSAGE";
    }
}
