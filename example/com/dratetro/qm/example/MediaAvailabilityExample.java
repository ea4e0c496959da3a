/*
 * Builds two MasterClipInfo values over one source with the same picture and sound tracks, one by
 * a 10 s time range and one by master mob. It fills a MediaTableStub with a quality per track and
 * with sources on the time-range clip's channels. It then asks MediaAvailabilityHelpers about both
 * clips in one call and prints each track's AvailableQuality entries, clip by clip.
 */
package com.dratetro.qm.example;

import com.dratetro.qm.DataDefinition;
import com.dratetro.qm.MasterClipInfo;
import com.dratetro.qm.MasterClipMediaAvailability;
import com.dratetro.qm.MasterClipMediaAvailability.AvailableQuality;
import com.dratetro.qm.MediaAvailabilityHelpers;
import com.dratetro.qm.TrackID;
import com.dratetro.ummd.IUMMDTable;
import com.dratetro.ummd.MediaTableStub;
import com.dratetro.ummd.Rate;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDChannel;
import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.ummd.UMMDOps;
import com.dratetro.ummd.UMMDQID;

import java.util.Arrays;
import java.util.List;

/**
 * Fills the in-memory media table for one source with a picture and a sound track, then prints
 * what can play each track of a 10 s clip and of the same tracks matched by master mob.
 */
public class MediaAvailabilityExample {
	public static void main(String[] args) throws Exception {
		UMID src = new UMID(new byte[] {0x01});
		UMID mmob = new UMID(new byte[] {0x02});
		TrackID[] tracks = TrackID.getTrackIDs(new int[] {1, 1},
				new DataDefinition[] {DataDefinition.PICTURE, DataDefinition.SOUND});
		// 250 samples at 25 fps span 0 to 10 s.
		MasterClipInfo byTime = new MasterClipInfo(src, tracks, 0, 250, 25);
		MasterClipInfo byMasterMob = new MasterClipInfo(src, tracks, mmob);
		
		UMMDQID picture = new UMMDQID(0x25);
		UMMDQID sound = new UMMDQID(0x48);
		MediaTableStub table = new MediaTableStub();
		table.addQuality(picture, new Rate(25));
		table.addQuality(sound, new Rate(48000));
		UMMDChannel[] channels = byTime.getChannels();
		// picture: 6 s online, of the master mob, then 4 s nearline
		table.addDataSource(channels[0], source(0x03, picture, 0, 150, 0, mmob));
		// Online 0 to 6 s followed by nearline 6 to 10 s gives the time-range clip NEARLINE
		// picture coverage.
		table.addDataSource(channels[0], source(0x04, picture, 150, 100, 0x8000000L, null));
		// sound: 10 s online, of the master mob
		table.addDataSource(channels[1], source(0x05, sound, 0, 480000, 0, mmob));
		
		List<MasterClipInfo> clips = Arrays.asList(byTime, byMasterMob);
		// The table must also answer lookups; an object that implements only IUMMDTable fails with
		// ClassCastException.
		List<MasterClipMediaAvailability> availabilities =
			MediaAvailabilityHelpers.getClipsMediaAvailability((IUMMDTable)table, clips);
		// Results come back one per clip in the order of clips, so index i pairs them.
		for (int i=0; i<clips.size(); i++) {
			System.out.println(clips.get(i));
			for (TrackID track : tracks) {
				for (AvailableQuality quality : availabilities.get(i).getQualities(track)) {
					System.out.println("  " + track + " quality " + quality.qualityID + ": " +
							quality.coverage + ", fmobs " + quality.fmobIDs + ", sizes " +
							quality.clipSizes + ", domains " + quality.clipDomains);
				}
			}
		}
	}
	
	static UMMDDataSource source(int fmob, UMMDQID qid, long start, long duration,
			long planes, UMID mmob) {
		UMMDDataSource dsrc = new UMMDDataSource();
		dsrc.m_fmobid = new UMID(new byte[] {(byte)fmob});
		dsrc.m_qid = qid;
		dsrc.m_start = start;
		dsrc.m_duration = duration;
		dsrc.m_planes = planes;
		// The clip size is 1000 per sample, so 150 frames give 150000.
		dsrc.m_clipsize = duration * 1000;
		dsrc.m_domain = 1;
		// Without ops, a source belongs to no master mob, so the master-mob clip drops it; here
		// only 0x04 is dropped.
		if (mmob != null) {
			dsrc.m_ops = new UMMDOps();
			dsrc.m_ops.m_mmobid = mmob;
		}
		return dsrc;
	}
}
