/*
 * Describes one master clip as a list of TrackInfo entries, one per track ID, all sharing a single
 * time range and rate. The first constructor turns a sample offset and length into seconds and
 * leaves the master mob ID null. The second stores a master mob ID and gives every track an open
 * time range. The start, stop and rate getters read the first entry only, so they need at least
 * one track ID.
 */
package com.dratetro.qm;

import com.dratetro.ummd.NonstandardRateException;
import com.dratetro.ummd.Rate;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDChannel;

import java.io.IOException;
import java.security.DigestException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.builder.ToStringBuilder;

public class MasterClipInfo {
	private static final Logger s_logger =
		Logger.getLogger(MasterClipInfo.class.getName());

	List<TrackInfo> trackInfos;
	final UMID masterMobID;

	public MasterClipInfo(
			UMID in_sourceID, TrackID[] in_trackIDs,
			long in_offsetToSrc, long in_length, double in_rate)
	throws DigestException, IOException, NonstandardRateException {
		double start, stop;
		
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.fine("Masterclip created with offset, in samples: " +
					in_offsetToSrc + ", length: " + in_length + " and rate: " + 
					in_rate);
		}
		
		// A null master mob ID makes MasterClipMediaAvailability judge coverage by this time range
		// instead of matching a mob.
		masterMobID = null;
		
		Rate rate = new Rate(in_rate);
		
		// convert offset and length into time
		start = in_offsetToSrc / rate.doubleValue();
		// Stop is offset plus length over the rate: offset 48000 and length 96000 at 48000 samples
		// per second give start 1.0 and stop 3.0.
		stop = (in_length + in_offsetToSrc) / rate.doubleValue();
		
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.fine("Masterclip informations converted, in time, to: " +
					start + ", length: " + stop + " using rate: " + rate.doubleValue());
		}
		
		trackInfos = new ArrayList<TrackInfo>(in_trackIDs.length);
		
		for(int i = 0; i < in_trackIDs.length; i++) {
			trackInfos.add(
				new TrackInfo(in_sourceID, in_trackIDs[i], start, stop, rate));
		}
	}

	public MasterClipInfo(UMID in_sourceID, TrackID[] in_trackIDs, UMID in_masterMobID)
			throws DigestException, IOException {
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.fine("Masterclip created with mmobid: " +
					in_masterMobID);
		}
		masterMobID = in_masterMobID;
		
		// Allowed time range.
		
		Rate rate = new Rate();
		// Double.MIN_VALUE is the smallest positive double, not the most negative one, so the
		// range runs from just above zero to the largest double.
		double start = Double.MIN_VALUE;
		double stop = Double.MAX_VALUE;
		
		trackInfos = new ArrayList<TrackInfo>(in_trackIDs.length);
		
		for(int i = 0; i < in_trackIDs.length; i++) {
			trackInfos.add(
				new TrackInfo(in_sourceID, in_trackIDs[i], start, stop, rate));
		}
	}
	
	/**
	 * Entries keep the order of the track IDs, so index i here matches index i of getChannels.
	 */
	public TrackID[] getTrackIDs() {
		int i;
		int trackCount = trackInfos.size();
		TrackID[] trackIDs = new TrackID[trackCount];
		
		for (i=0; i<trackCount; i++) {
			trackIDs[i] = trackInfos.get(i).id;
		}
		
		return trackIDs;
	}
	
	public UMMDChannel[] getChannels() {
		int i;
		int channelCount = trackInfos.size();
		UMMDChannel[] channels = new UMMDChannel[channelCount];
		
		for (i=0; i<channelCount; i++) {
			channels[i] = trackInfos.get(i).channel;
		}
		
		return channels;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the clip was built with no track IDs.
	 */
	public double getStartTime() {
		return trackInfos.get(0).start;
	}
	
	public double getStopTime() {
		return trackInfos.get(0).stop;
	}
	
	public Rate getSampleRate() {
		return trackInfos.get(0).sampleRate;
	}
	
	public UMID getMasterMobID() {
		return masterMobID;
	}
	
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append(trackInfos.toArray());
		return builder.toString()
			+ (masterMobID != null ? " (MasterMobID=" + masterMobID.toString() + ")" : "");
	}
}
