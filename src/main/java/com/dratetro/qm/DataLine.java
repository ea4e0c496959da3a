/*
 * Holds every data source found for one quality ID on one channel, kept in a TreeSet ordered by
 * start value.
 */
package com.dratetro.qm;

import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.ummd.UMMDQID;

import java.util.Comparator;
import java.util.TreeSet;

public class DataLine {
	UMMDQID m_qid;
	
	TreeSet<UMMDDataSource> dsrcs;
	
	class UMMDDataSourceComparator implements Comparator<UMMDDataSource> {
		public int compare(UMMDDataSource dsrc1, UMMDDataSource dsrc2) {
			int compare = Double.compare(dsrc1.m_start, dsrc2.m_start);
			
			// Distinct sources with equal starts compare as 1 so the TreeSet keeps both instead of
			// dropping one as a duplicate; only the same object compares as 0.
			return (compare == 0 && dsrc1 != dsrc2 ? 1 : compare);
		}
	}

	public DataLine(UMMDQID qid) {
		m_qid = qid;
		dsrcs = new TreeSet<UMMDDataSource>(new UMMDDataSourceComparator());
	}
	
	void addDataSource(UMMDDataSource dsrc) {
		dsrcs.add(dsrc);
	}
	
	int getDataSourceCount() {
		return dsrcs.size();
	}
	
	Iterable<UMMDDataSource> getDataSources() {
		return dsrcs;
	}
}
