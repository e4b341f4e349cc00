/*
 * Integer codes for client platforms; SystemManager sends Type_Android as platform_type.
 */
package com.eltano.core;

public class Platform {

    public static final int Type_Web = 0;
    public static final int Type_Android = 1;
    public static final int Type_iOS = 2;
}
