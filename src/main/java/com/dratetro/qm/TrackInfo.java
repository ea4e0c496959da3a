/*
 * Binds a track ID to the channel Global resolves from the source ID, the stored track number and
 * a channel type code, along with the track's time range and rate.
 */
package com.dratetro.qm;

import com.dratetro.ummd.Global;
import com.dratetro.ummd.Rate;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDChannel;

import java.io.IOException;
import java.security.DigestException;

public class TrackInfo {
    final TrackID id;
    final UMMDChannel channel;
    /**
     * Start time, inclusive.
     */
    final double start;
    /**
     * Stop time, exclusive.
     */
    final double stop;
    final Rate sampleRate;
	
	public TrackInfo(UMID in_srcID, TrackID in_trackID,
					 double in_start, double in_stop, Rate in_rate)
	throws DigestException, IOException {
		int channelType;
		
		id = in_trackID;
		start = in_start;
		stop = in_stop;
		sampleRate = in_rate;
		
		// channel type codes: 1 video, 2 audio, 256 data, 0 any
		if(in_trackID.datadef == DataDefinition.PICTURE)
			{ channelType = 1; }
		else if(in_trackID.datadef == DataDefinition.SOUND)
			{ channelType = 2; }
		else if(in_trackID.datadef == DataDefinition.DATA)
			{ channelType = 256; }
		else
			{ channelType = 0; }
		
		// Passes the stored physTrkNum, which is already one less than the given number for sound
		// tracks.
		channel = Global.getChannelForSlot(
				in_srcID, in_trackID.physTrkNum, channelType);
	}
	
	public String toString() {
		return id.toString() + " {" + start + ", " + stop + ", " +
				sampleRate + ", " + channel.toString() + "}";
	}
}
