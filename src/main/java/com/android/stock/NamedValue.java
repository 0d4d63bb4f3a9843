/*
 * Holds a name and a double value, neither changed after construction; the value comparators sort
 * by it.
 */
package com.android.stock;

public class NamedValue {

	private String name;
	private double value;
	
	public NamedValue(String name, double value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}
	
	public String toString() {
		return "name=" + this.name + "; value=" + this.value;
	}
}
