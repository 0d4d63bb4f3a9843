/*
 * Holds one integer style resource identifier as a compile-time constant.
 */
package app.ids;

public final class StyleResIds {
    public static final int resId = 2131755238;
}
