/*
 * Holds one integer layout resource identifier as a compile-time constant.
 */
package com.pritelor.proxy;

public final class LayoutResourceIds {
    public static final int layoutId = 2131493173;
}
