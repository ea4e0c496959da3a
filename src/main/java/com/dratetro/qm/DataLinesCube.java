package com.dratetro.qm;

import com.dratetro.ummd.UMMDID;
import com.dratetro.ummd.UMMDQID;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//For a single MC, and for all channels, we have one data line per
//quality. Not all channels are present in the table, of course.
//
// We use a HashMap of HashMaps of DataLine, indexed on UMMDID and
// UMMDQID.

public class DataLinesCube {
	/**
	 * The outer key is the channel ID and the inner key is the quality ID. An inner map exists
	 * only for channels that got at least one line.
	 */
	private final HashMap<UMMDID,HashMap<UMMDQID,DataLine>> m_datalines;
	
	DataLinesCube() {
		m_datalines = new HashMap<UMMDID,HashMap<UMMDQID,DataLine>>();
	}
	
	DataLinesCube(int initialCapacity) {
		m_datalines = new HashMap<UMMDID,HashMap<UMMDQID,DataLine>>(initialCapacity);
	}
	
	DataLine addDataLine(UMMDID channelId, DataLine line) {
		HashMap<UMMDQID,DataLine> datalinesForChannel = m_datalines.get(channelId);
		
		if (datalinesForChannel == null) {
			datalinesForChannel = new HashMap<UMMDQID,DataLine>();
			m_datalines.put(channelId, datalinesForChannel);
		}
		
		// Replaces any line already stored for this quality on this channel.
		datalinesForChannel.put(line.m_qid, line);
		
		return line;
	}
	
	/**
	 * Never returns null. A missing channel or quality gets a new empty line, which is added to
	 * the cube and returned.
	 */
	DataLine getDataLine(UMMDID channelId, UMMDQID qid) {
		HashMap<UMMDQID,DataLine> datalinesForChannel = m_datalines.get(channelId);
		
		if (datalinesForChannel == null) {
			return addDataLine(channelId, new DataLine(qid));
		}
		
		DataLine line = datalinesForChannel.get(qid);
		
		if (line == null) {
			line = addDataLine(channelId, new DataLine(qid));
		}
		
		return line;
	}
	
	/**
	 * Returns null rather than an empty iterator when the channel has no lines, so callers must
	 * check for null.
	 */
	Iterator<DataLine> getDataLines(UMMDID channelId) {
		HashMap<UMMDQID,DataLine> datalinesForChannel = m_datalines.get(channelId);
		
		if (datalinesForChannel == null) {
			return null;
		}
		
		return datalinesForChannel.values().iterator();
	}
	
	/**
	 * @return All the quality IDs contained in this cube. Never null.
	 */
	Set<UMMDQID> getQualityIds() {
		if (m_datalines == null) {
			return Collections.<UMMDQID>emptySet();
		}
		Set<UMMDQID> qualityIds = new HashSet<UMMDQID>();
		for (Iterator<HashMap<UMMDQID,DataLine>> iterator = m_datalines.values().iterator();
				iterator.hasNext();) {
			Map<UMMDQID,DataLine> dataLineByQid = iterator.next();
			qualityIds.addAll(dataLineByQid.keySet());
		}
		// Read-only copy across all channels. HashMap allows a null key, so the set can hold a
		// null quality ID.
		return Collections.<UMMDQID>unmodifiableSet(qualityIds);
	}
}
