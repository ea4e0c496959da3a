/*
 * Wraps a table ID and has no equals of its own, so compare getId() values.
 */
package com.dratetro.ummd;

public class UMMDChannel {
	private final UMMDID m_id;
	
	public UMMDChannel(UMMDID id) {
		m_id = id;
	}
	
	public UMMDID getId() {
		return m_id;
	}
	
	public String toString() {
		return "channel " + m_id;
	}
}
