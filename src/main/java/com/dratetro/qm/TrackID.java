/*
 * Identifies a track by its physical number and media kind; a sound number is stored one less than
 * the value passed in, while picture and data numbers are kept as given.
 */
package com.dratetro.qm;

public class TrackID {
	final int physTrkNum;
	final DataDefinition datadef;

	public TrackID(int physTrkNum, DataDefinition datadef) {
		this.datadef = datadef;
		// SOUND track 1 is stored as 0 and prints as AudioMN0, while PICTURE track 1 stays 1 and
		// prints as Video01.
		if(datadef == DataDefinition.SOUND)
			this.physTrkNum = physTrkNum - 1;
		else
			this.physTrkNum = physTrkNum;
	}
	
	public DataDefinition getDataDefinition() {
		return datadef;
	}
	
	public static TrackID[] getTrackIDs(
			int[] physTrkNums, DataDefinition[] datadefs) {
		assert(physTrkNums.length == datadefs.length);
		TrackID[] trackIDs = new TrackID[physTrkNums.length];
		for (int i=0; i<physTrkNums.length; i++) {
			trackIDs[i] = new TrackID(physTrkNums[i], datadefs[i]);
		}
		return trackIDs;
	}
	
	/**
	 * Sound numbers print in hex, so a stored 10 gives AudioMNa; a null datadef gives an empty
	 * string.
	 */
	public String toString() {
		if(datadef == DataDefinition.SOUND)
			return "AudioMN" + Integer.toHexString(physTrkNum);
		else if(datadef == DataDefinition.PICTURE)
			return "Video0" + physTrkNum;
		else if(datadef == DataDefinition.DATA)
			return "Data0" + physTrkNum;
		else
			return "";
	}
}
