/*
 * Checked failure that a media table's lookup or quality request may throw.
 */
package com.dratetro.ummd;

public class UMMDException extends Exception {
}
