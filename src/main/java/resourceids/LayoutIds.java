/*
 * Holds one public static final int constant, inlined wherever it is referenced.
 */
package resourceids;

public final class LayoutIds {
    public static final int layoutId = 2130903721;
}
