/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.ids;

public final class ResIdValues {

    public static final int resId=2131231835;

}
