package com.dratetro.ummd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the remote media table, which can't be had here: it keeps qualities and data
 * sources in memory and answers lookups and quality requests from them. Test scope only.
 */
public class MediaTableStub implements IUMMDTable, IUMMDTableInspector {
	private final HashMap<UMMDQID,IUMMDQualityDescriptor> m_qualities =
		new HashMap<UMMDQID,IUMMDQualityDescriptor>();
	private final HashMap<UMMDID,List<UMMDDataSource>> m_dataSources =
		new HashMap<UMMDID,List<UMMDDataSource>>();
	
	static class QualityDescriptor implements IUMMDQualityDescriptor {
		private final UMMDQID m_qid;
		private final Rate m_rate;
		
		QualityDescriptor(UMMDQID qid, Rate rate) {
			m_qid = qid;
			m_rate = rate;
		}
		
		public UMMDQID getQualityID() {
			return m_qid;
		}
		
		public Rate getSampleRate() {
			return m_rate;
		}
	}
	
	public void addQuality(UMMDQID qid, Rate rate) {
		m_qualities.put(qid, new QualityDescriptor(qid, rate));
	}
	
	public void addDataSource(UMMDChannel channel, UMMDDataSource dsrc) {
		List<UMMDDataSource> dsrcs = m_dataSources.get(channel.getId());
		if (dsrcs == null) {
			dsrcs = new ArrayList<UMMDDataSource>();
			m_dataSources.put(channel.getId(), dsrcs);
		}
		dsrcs.add(dsrc);
	}
	
	/**
	 * Per channel, the sources whose span overlaps the criteria's time range. A source of an
	 * unknown quality has no span in seconds, and is returned as it is.
	 */
	public UMMDLookupResult[] lookup(UMMDChannel[] channels, UMMDLookupCriteria criteria) {
		UMMDLookupResult[] results = new UMMDLookupResult[channels.length];
		for (int i=0; i<channels.length; i++) {
			List<UMMDDataSource> found = new ArrayList<UMMDDataSource>();
			List<UMMDDataSource> dsrcs = m_dataSources.get(channels[i].getId());
			for (int j=0; dsrcs != null && j<dsrcs.size(); j++) {
				UMMDDataSource dsrc = dsrcs.get(j);
				IUMMDQualityDescriptor qdesc = m_qualities.get(dsrc.m_qid);
				if (qdesc == null) {
					found.add(dsrc);
					continue;
				}
				double rate = qdesc.getSampleRate().doubleValue();
				if (dsrc.m_start / rate < criteria.m_stop
						&& (dsrc.m_start + dsrc.m_duration) / rate > criteria.m_start) {
					found.add(dsrc);
				}
			}
			results[i] = new UMMDLookupResult(found);
		}
		return results;
	}
	
	public IUMMDQualityDescriptor getQualityDescriptor(UMMDQID qid) {
		return m_qualities.get(qid);
	}
}
