/*
 * Declares an empty final class holding no members or behaviour.
 */
package com.android.stock;

public final class Constants {
}
