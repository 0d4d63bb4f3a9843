/*
 * Declares a final class with no members, fields or behavior.
 */
package com.android.stock;

public final class Constants2 {
}
