/*
 * Compared by its long value; the hash folds the upper and lower 32 bits together, and toString
 * prints unsigned hex.
 */
package com.dratetro.ummd;

/**
 * An ID in the media table.
 */
public class UMMDID {
	private final long m_id;
	
	public UMMDID(long id) {
		m_id = id;
	}
	
	public boolean equals(Object other) {
		return other instanceof UMMDID && m_id == ((UMMDID)other).m_id;
	}
	
	public int hashCode() {
		return (int)(m_id ^ (m_id >>> 32));
	}
	
	public String toString() {
		return Long.toHexString(m_id);
	}
}
