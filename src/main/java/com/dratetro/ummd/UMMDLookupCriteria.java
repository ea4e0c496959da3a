package com.dratetro.ummd;

/**
 * A time range in seconds.
 */
public class UMMDLookupCriteria {
	public final double m_start;
	public final double m_stop;
	
	public UMMDLookupCriteria(double start, double stop) {
		m_start = start;
		m_stop = stop;
	}
}
