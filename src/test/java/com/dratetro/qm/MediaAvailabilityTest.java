/*
 * Runs MediaAvailabilityHelpers.getClipsMediaAvailability against an in-memory MediaTableStub and
 * checks the AvailableQuality entries of each track: which sources are kept, their order and
 * fields, and the Coverage they give. Helpers build one-byte UMIDs, sources whose fields derive
 * from the fmob number, and a one-track picture clip of 10 s at 25 fps. The helper only() asserts
 * that exactly one entry exists. Further tests cover argument checks, Rate validation through
 * MasterClipInfo, track names, channel derivation, Coverage.combine and AvailableQuality.combine.
 */
package com.dratetro.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dratetro.qm.MasterClipMediaAvailability.AvailableQuality;
import com.dratetro.ummd.IUMMDQualityDescriptor;
import com.dratetro.ummd.IUMMDTable;
import com.dratetro.ummd.MediaTableStub;
import com.dratetro.ummd.NonstandardRateException;
import com.dratetro.ummd.Rate;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDChannel;
import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.ummd.UMMDLookupCriteria;
import com.dratetro.ummd.UMMDLookupResult;
import com.dratetro.ummd.UMMDOps;
import com.dratetro.ummd.UMMDQID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Each test uses its own quality IDs, since quality descriptors are kept in the static Global.
 */
public class MediaAvailabilityTest {
	/**
	 * A planes value that makes a source count as nearline, while 0 counts as online throughout
	 * these tests.
	 */
	private static final long NEARLINE = 0x8000000L;
	
	/**
	 * The cast keeps only the low 8 bits, so umid(1) and umid(257) are equal.
	 */
	private static UMID umid(int n) {
		return new UMID(new byte[] {(byte)n});
	}
	
	/** A source whose clip size is 10 times and whose domain is 100 more than its fmob number. */
	private static UMMDDataSource source(int fmob, UMMDQID qid, long start, long duration,
			long planes) {
		// Leaves m_ops null, so the source belongs to no master mob until ofMasterMob sets one.
		UMMDDataSource dsrc = new UMMDDataSource();
		dsrc.m_fmobid = umid(fmob);
		dsrc.m_qid = qid;
		dsrc.m_start = start;
		dsrc.m_duration = duration;
		dsrc.m_planes = planes;
		dsrc.m_clipsize = fmob * 10;
		dsrc.m_domain = fmob + 100;
		return dsrc;
	}
	
	/**
	 * Changes and returns the same source, so it can wrap a source() call inline.
	 */
	private static UMMDDataSource ofMasterMob(UMMDDataSource dsrc, UMID mmob) {
		dsrc.m_ops = new UMMDOps();
		dsrc.m_ops.m_mmobid = mmob;
		return dsrc;
	}
	
	/**
	 * Returns one availability per clip, in the order given; with no clips the list is empty.
	 */
	private static List<MasterClipMediaAvailability> availability(MediaTableStub table,
			MasterClipInfo... clips) throws Exception {
		return MediaAvailabilityHelpers.getClipsMediaAvailability((IUMMDTable)table,
				Arrays.asList(clips));
	}
	
	/**
	 * An empty iterable fails with NoSuchElementException from next(), and a second entry fails
	 * the assertion.
	 */
	private static AvailableQuality only(Iterable<AvailableQuality> qualities) {
		Iterator<AvailableQuality> it = qualities.iterator();
		AvailableQuality quality = it.next();
		assertFalse(it.hasNext());
		return quality;
	}
	
	/**
	 * The one quality of a picture track over 0 to 10 s at 25 fps, from the given sources. A null
	 * rate leaves the quality unknown to the table.
	 */
	private static AvailableQuality pictureQuality(UMMDQID qid, Rate rate,
			UMMDDataSource... dsrcs) throws Exception {
		TrackID[] tracks = {new TrackID(1, DataDefinition.PICTURE)};
		// 250 samples at 25 fps make a lookup range of 0 to 10 s.
		MasterClipInfo clip = new MasterClipInfo(umid(1), tracks, 0, 250, 25);
		MediaTableStub table = new MediaTableStub();
		// Without addQuality, the table returns the sources unfiltered and has no descriptor for
		// the ID.
		if (rate != null) {
			table.addQuality(qid, rate);
		}
		for (UMMDDataSource dsrc : dsrcs) {
			table.addDataSource(clip.getChannels()[0], dsrc);
		}
		return only(availability(table, clip).get(0).getQualities(tracks[0]));
	}
	
	@Test
	public void timeRangeTracksAreCoveredByTheirOwnOnlineSourcesInStartOrder() throws Exception {
		UMMDQID picture = new UMMDQID(0x101);
		UMMDQID sound = new UMMDQID(0x102);
		TrackID[] tracks = TrackID.getTrackIDs(new int[] {1, 1, 2}, new DataDefinition[] {
				DataDefinition.PICTURE, DataDefinition.SOUND, DataDefinition.SOUND});
		MasterClipInfo clip = new MasterClipInfo(umid(1), tracks, 0, 250, 25);
		MediaTableStub table = new MediaTableStub();
		table.addQuality(picture, new Rate(25));
		table.addQuality(sound, new Rate(48000));
		// Added out of start order: fmob 3 (frames 100 to 250) comes before fmob 2 (0 to 100), yet
		// fmobIDs come back sorted by start.
		table.addDataSource(clip.getChannels()[0], source(3, picture, 100, 150, 0));
		table.addDataSource(clip.getChannels()[0], source(2, picture, 0, 100, 0));
		// 480000 samples at 48000 Hz are 10 s for sound track 1, while track 2 gets no source and
		// so yields no entries.
		table.addDataSource(clip.getChannels()[1], source(4, sound, 0, 480000, 0));
		
		MasterClipMediaAvailability result = availability(table, clip).get(0);
		AvailableQuality video = only(result.getQualities(tracks[0]));
		assertEquals(picture, video.qualityID);
		assertEquals(Coverage.ONLINE, video.coverage);
		assertEquals(Arrays.asList(umid(2), umid(3)), video.fmobIDs);
		// Sizes 20 and 30 and domains 102 and 103 follow from fmobs 2 and 3, in the same order as
		// fmobIDs.
		assertEquals(Arrays.asList(20L, 30L), video.clipSizes);
		assertEquals(Arrays.asList(102L, 103L), video.clipDomains);
		AvailableQuality audio = only(result.getQualities(tracks[1]));
		assertEquals(sound, audio.qualityID);
		assertEquals(Coverage.ONLINE, audio.coverage);
		assertFalse(result.getQualities(tracks[2]).iterator().hasNext());
	}
	
	@Test
	public void masterMobClipKeepsOnlyTheSourcesOfItsMasterMob() throws Exception {
		UMMDQID matched = new UMMDQID(0x201);
		UMMDQID unmatched = new UMMDQID(0x202);
		UMID mmob = umid(9);
		TrackID[] tracks = {new TrackID(1, DataDefinition.PICTURE)};
		MasterClipInfo clip = new MasterClipInfo(umid(1), tracks, mmob);
		MediaTableStub table = new MediaTableStub();
		table.addQuality(matched, new Rate(25));
		table.addQuality(unmatched, new Rate(25));
		UMMDChannel channel = clip.getChannels()[0];
		// Only fmobs 2 and 5 carry mmob: 3 has another master mob, 4 has none, and 6 is the sole
		// source of unmatched, so that quality gets no entry at all.
		table.addDataSource(channel, ofMasterMob(source(2, matched, 0, 100, 0), mmob));
		table.addDataSource(channel, ofMasterMob(source(3, matched, 100, 100, 0), umid(8)));
		table.addDataSource(channel, source(4, matched, 200, 100, 0));
		table.addDataSource(channel, ofMasterMob(source(5, matched, 300, 100, NEARLINE), mmob));
		table.addDataSource(channel, ofMasterMob(source(6, unmatched, 0, 100, 0), umid(8)));
		
		AvailableQuality quality = only(availability(table, clip).get(0).getQualities(tracks[0]));
		assertEquals(matched, quality.qualityID);
		assertEquals(Arrays.asList(umid(2), umid(5)), quality.fmobIDs);
		assertEquals(Arrays.asList(20L, 50L), quality.clipSizes);
		// a later nearline match does not undo an online one
		assertEquals(Coverage.ONLINE, quality.coverage);
	}
	
	@Test
	public void severalClipsAreLookedUpOnceEachInOrderAndDescriptorsFetchedOnce() throws Exception {
		UMMDQID qid = new UMMDQID(0x301);
		final List<UMMDLookupCriteria> lookups = new ArrayList<UMMDLookupCriteria>();
		final List<UMMDQID> fetched = new ArrayList<UMMDQID>();
		// Records every lookup criteria and descriptor request before delegating, so the test can
		// count the calls to the table.
		MediaTableStub table = new MediaTableStub() {
			public UMMDLookupResult[] lookup(UMMDChannel[] channels, UMMDLookupCriteria criteria) {
				lookups.add(criteria);
				return super.lookup(channels, criteria);
			}
			public IUMMDQualityDescriptor getQualityDescriptor(UMMDQID qid) {
				fetched.add(qid);
				return super.getQualityDescriptor(qid);
			}
		};
		table.addQuality(qid, new Rate(25));
		TrackID[] first = {new TrackID(1, DataDefinition.PICTURE)};
		TrackID[] second = {new TrackID(1, DataDefinition.PICTURE)};
		// 250 and 50 frames at 25 fps give stops of 10 s and 2 s, which the recorded criteria must
		// show in clip order.
		MasterClipInfo longClip = new MasterClipInfo(umid(1), first, 0, 250, 25);
		MasterClipInfo shortClip = new MasterClipInfo(umid(2), second, 0, 50, 25);
		table.addDataSource(longClip.getChannels()[0], source(3, qid, 0, 250, 0));
		table.addDataSource(shortClip.getChannels()[0], source(4, qid, 0, 50, 0));
		
		List<MasterClipMediaAvailability> result = availability(table, longClip, shortClip);
		assertEquals(Arrays.asList(umid(3)), only(result.get(0).getQualities(first[0])).fmobIDs);
		assertEquals(Arrays.asList(umid(4)), only(result.get(1).getQualities(second[0])).fmobIDs);
		assertEquals(2, lookups.size());
		assertEquals(10.0, lookups.get(0).m_stop, 0);
		assertEquals(2.0, lookups.get(1).m_stop, 0);
		// Both clips use qid, yet the table is asked for the descriptor once; the helper then
		// serves it from the shared cache.
		assertEquals(Arrays.asList(qid), fetched);
		assertEquals(25.0, MediaAvailabilityHelpers.getQualityDescriptor(qid).getSampleRate()
				.doubleValue(), 0);
	}
	
	@Test
	public void badInputsAreRefused() throws Exception {
		// A null table or a null clip list is refused with IllegalArgumentException, while an
		// empty clip list gives an empty result.
		final List<MasterClipInfo> clips = Collections.<MasterClipInfo>emptyList();
		assertThrows(IllegalArgumentException.class,
				() -> MediaAvailabilityHelpers.getClipsMediaAvailability((IUMMDTable)null, clips));
		assertThrows(IllegalArgumentException.class,
				() -> MediaAvailabilityHelpers.getClipsMediaAvailability(
						(IUMMDTable)new MediaTableStub(), null));
		assertTrue(availability(new MediaTableStub()).isEmpty());
		// An anonymous class implementing only IUMMDTable is refused with ClassCastException.
		assertThrows(ClassCastException.class,
				() -> MediaAvailabilityHelpers.getClipsMediaAvailability(new IUMMDTable() {}, clips));
		final TrackID[] tracks = {new TrackID(1, DataDefinition.PICTURE)};
		// 26 fps is not a standard Rate, so the constructor throws.
		assertThrows(NonstandardRateException.class,
				() -> new MasterClipInfo(umid(1), tracks, 0, 250, 26));
		// 29.97 falls within Rate's tolerance of 30000/1001, so 30000 frames last 30000 × 1001 /
		// 30000 = 1001 s.
		assertEquals(1001.0, new MasterClipInfo(umid(1), tracks, 0, 30000, 29.97).getStopTime(),
				1e-9);
	}
	
	@Test
	public void tracksAreNamedAndGetTheirOwnChannel() throws Exception {
		TrackID[] tracks = TrackID.getTrackIDs(new int[] {1, 2, 11, 2}, new DataDefinition[] {
				DataDefinition.PICTURE, DataDefinition.PICTURE, DataDefinition.SOUND,
				DataDefinition.DATA});
		assertEquals("[Video01, Video02, AudioMNa, Data02]", Arrays.toString(tracks));
		// Start 48000 and length 96000 at 48000 Hz give 1 s to 3 s, so the fourth argument is a
		// length, not a stop sample.
		MasterClipInfo clip = new MasterClipInfo(umid(1), tracks, 48000, 96000, 48000);
		assertEquals(1.0, clip.getStartTime(), 0);
		assertEquals(3.0, clip.getStopTime(), 0);
		assertTrue(clip.toString().contains("Video02 {1.0, 3.0, 48000.0, channel "));
		// A master-mob clip prints its master mob ID in hex, so umid(7) shows as 07.
		assertTrue(new MasterClipInfo(umid(1), tracks, umid(7)).toString()
				.endsWith("(MasterMobID=07)"));
		UMMDChannel[] channels = clip.getChannels();
		// The same source and tracks give the same channel IDs whatever the time range.
		UMMDChannel[] again = new MasterClipInfo(umid(1), tracks, 0, 1, 25).getChannels();
		UMMDChannel[] otherSource = new MasterClipInfo(umid(2), tracks, 0, 1, 25).getChannels();
		assertEquals(channels[0].getId(), again[0].getId());
		// Tracks 0 and 1 differ only in track number, and tracks 1 and 3 only in data definition,
		// yet each gets its own channel.
		assertNotEquals(channels[0].getId(), channels[1].getId());
		assertNotEquals(channels[1].getId(), channels[3].getId());
		assertNotEquals(channels[0].getId(), otherSource[0].getId());
	}
	
	@Test
	public void coveragesAndQualitiesCombine() throws Exception {
		// PARTIAL wins over both others, and NEARLINE wins over ONLINE, whichever side calls
		// combine.
		assertEquals(Coverage.ONLINE, Coverage.ONLINE.combine(Coverage.ONLINE));
		assertEquals(Coverage.NEARLINE, Coverage.ONLINE.combine(Coverage.NEARLINE));
		assertEquals(Coverage.NEARLINE, Coverage.NEARLINE.combine(Coverage.ONLINE));
		assertEquals(Coverage.PARTIAL, Coverage.ONLINE.combine(Coverage.PARTIAL));
		assertEquals(Coverage.PARTIAL, Coverage.NEARLINE.combine(Coverage.PARTIAL));
		assertEquals(Coverage.PARTIAL, Coverage.PARTIAL.combine(Coverage.ONLINE));
		
		AvailableQuality online = pictureQuality(new UMMDQID(0x601), new Rate(25),
				source(2, new UMMDQID(0x601), 0, 250, 0));
		AvailableQuality nearline = pictureQuality(new UMMDQID(0x602), new Rate(25),
				source(3, new UMMDQID(0x602), 0, 250, NEARLINE));
		// Changes online in place: its coverage goes through Coverage.combine, and the other
		// entry's fmobs, sizes and domains are appended after its own.
		online.combine(nearline);
		assertEquals(Coverage.NEARLINE, online.coverage);
		assertEquals(Arrays.asList(umid(2), umid(3)), online.fmobIDs);
		assertEquals(Arrays.asList(20L, 30L), online.clipSizes);
		assertEquals(Arrays.asList(102L, 103L), online.clipDomains);
	}
	
	@Test
	public void nearlineSourcesGiveNearlineUnlessOnlineOnesCoverAlone() throws Exception {
		UMMDQID nearline = new UMMDQID(0x701);
		// Online 0 to 4 s then nearline 4 to 10 s covers the range only with the nearline source,
		// which gives NEARLINE.
		assertEquals(Coverage.NEARLINE, pictureQuality(nearline, new Rate(25),
				source(2, nearline, 0, 100, 0), source(3, nearline, 100, 150, NEARLINE)).coverage);
		UMMDQID upgraded = new UMMDQID(0x702);
		// Online fmobs 2 (frames 0 to 100) and 4 (100 to 250) cover 0 to 10 s alone, so the
		// overlapping nearline fmob 3 does not lower coverage, yet it is still listed in start
		// order.
		AvailableQuality quality = pictureQuality(upgraded, new Rate(25),
				source(2, upgraded, 0, 100, 0), source(3, upgraded, 50, 200, NEARLINE),
				source(4, upgraded, 100, 150, 0));
		assertEquals(Coverage.ONLINE, quality.coverage);
		assertEquals(Arrays.asList(umid(2), umid(3), umid(4)), quality.fmobIDs);
	}
	
	@Test
	public void gapsLeaveCoveragePartialUnlessBelowOneSamplePeriod() throws Exception {
		UMMDQID gap = new UMMDQID(0x801);
		// Frames 100 to 110, or 4 to 4.4 s, have no source, and that 0.4 s gap is longer than one
		// frame, so coverage is PARTIAL while both fmobs stay listed.
		AvailableQuality partial = pictureQuality(gap, new Rate(25),
				source(2, gap, 0, 100, 0), source(3, gap, 110, 140, 0));
		assertEquals(Coverage.PARTIAL, partial.coverage);
		assertEquals(Arrays.asList(umid(2), umid(3)), partial.fmobIDs);
		// at 48000 Hz: 0 to 4 s, then 4.02 s to 9.98 s, against a tolerance of 1/25 s
		UMMDQID small = new UMMDQID(0x802);
		// The gap from 192000 to 192960 and the shortfall before 480000 are each 960 samples, or
		// 0.02 s.
		assertEquals(Coverage.ONLINE, pictureQuality(small, new Rate(48000),
				source(2, small, 0, 192000, 0), source(3, small, 192960, 286080, 0)).coverage);
	}
	
	@Test
	public void aRepeatedFmobIsListedOnce() throws Exception {
		UMMDQID qid = new UMMDQID(0x901);
		// fmob 2 appears twice, yet fmobIDs and clipSizes hold it once.
		AvailableQuality quality = pictureQuality(qid, new Rate(25),
				source(2, qid, 0, 100, 0), source(2, qid, 100, 150, 0));
		assertEquals(Arrays.asList(umid(2)), quality.fmobIDs);
		assertEquals(Arrays.asList(20L), quality.clipSizes);
	}
	
	@Test
	public void anUnknownQualityGivesAnEmptyPartialEntry() throws Exception {
		UMMDQID qid = new UMMDQID(0xa01);
		// With no descriptor, the entry keeps the quality ID but holds no sources, has PARTIAL
		// coverage, and nothing is cached for that ID.
		AvailableQuality quality = pictureQuality(qid, null, source(2, qid, 0, 250, 0));
		assertEquals(qid, quality.qualityID);
		assertEquals(Coverage.PARTIAL, quality.coverage);
		assertTrue(quality.isEmpty());
		assertTrue(quality.clipSizes.isEmpty());
		assertNull(MediaAvailabilityHelpers.getQualityDescriptor(qid));
	}
}
