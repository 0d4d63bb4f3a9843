/*
 * Holds one public static final int constant, inlined wherever it is referenced.
 */
package resourceids;

public final class DrawableIds {
    public static final int drawableId = 2131231232;
}
