/*
 * Declares an empty final class with no members or behavior.
 */
package com.android.stock;

public final class EmptyHolder {
}
