/*
 * Final class with no declared members; it holds no state.
 */
package com.android.stock;

public final class EmptyHolder2 { }
