/*
 * Thrown by Rate when a value matches none of its standard rates.
 */
package com.dratetro.ummd;

public class NonstandardRateException extends Exception {
	public NonstandardRateException(String message) {
		super(message);
	}
}
