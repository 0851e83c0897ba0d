/*
 * Holds two integer string resource identifiers as compile-time constants.
 */
package com.pritelor.proxy;

public final class StringResourceIds {
    public static final int firstStringId = 2131296763;

    public static final int secondStringId = 2131297320;
}
