/*
 * Holds the app-scoped MAPS_RECEIVE permission name as a constant string.
 */
package com.selvario.taxifareskathmandu;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.selvario.taxifareskathmandu.permission.MAPS_RECEIVE";
    }
}
