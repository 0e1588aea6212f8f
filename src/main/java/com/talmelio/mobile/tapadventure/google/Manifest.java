/*
 * Groups permission name strings; ReadSharedData2 equals the readPermission literal SwrveWrapper
 * matches on installed providers.
 */
package com.talmelio.mobile.tapadventure.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.talmelio.mobile.tapadventure.google.permission.C2D_MESSAGE";
        public static final String ReadSharedData2="com.talmelio.permission.ReadSharedData2";
    }
}
