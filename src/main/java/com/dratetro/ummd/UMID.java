/*
 * Copies the bytes in the constructor and in getBytes, so no caller can change an ID once it is a
 * map key. toString writes two lowercase hex digits per byte, so {0x07} prints "07".
 */
package com.dratetro.ummd;

import java.util.Arrays;

/**
 * A material ID over a byte array, compared by content.
 */
public class UMID {
	private final byte[] m_bytes;
	
	public UMID(byte[] bytes) {
		m_bytes = bytes.clone();
	}
	
	public byte[] getBytes() {
		return m_bytes.clone();
	}
	
	public boolean equals(Object other) {
		return other instanceof UMID && Arrays.equals(m_bytes, ((UMID)other).m_bytes);
	}
	
	public int hashCode() {
		return Arrays.hashCode(m_bytes);
	}
	
	public String toString() {
		StringBuilder hex = new StringBuilder(m_bytes.length * 2);
		for (int i=0; i<m_bytes.length; i++) {
			hex.append(String.format("%02x", m_bytes[i]));
		}
		return hex.toString();
	}
}
