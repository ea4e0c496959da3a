/*
 * Keeps the caller's list as given, without a copy, so later changes to that list show through
 * both the count and the iterator.
 */
package com.dratetro.ummd;

import java.util.Iterator;
import java.util.List;

/**
 * The sources a lookup found on one channel.
 */
public class UMMDLookupResult {
	private final List<UMMDDataSource> m_dataSources;
	
	public UMMDLookupResult(List<UMMDDataSource> dataSources) {
		m_dataSources = dataSources;
	}
	
	public int getDataSourceCount() {
		return m_dataSources.size();
	}
	
	public Iterator<UMMDDataSource> getDataSources() {
		return m_dataSources.iterator();
	}
}
