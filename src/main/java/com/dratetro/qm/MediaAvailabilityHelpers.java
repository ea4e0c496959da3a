package com.dratetro.qm;

import com.dratetro.ummd.Global;
import com.dratetro.ummd.IUMMDQualityDescriptor;
import com.dratetro.ummd.IUMMDTable;
import com.dratetro.ummd.IUMMDTableInspector;
import com.dratetro.ummd.UMMDChannel;
import com.dratetro.ummd.UMMDException;
import com.dratetro.ummd.UMMDLookupCriteria;
import com.dratetro.ummd.UMMDLookupResult;
import com.dratetro.ummd.UMMDQID;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaAvailabilityHelpers {
	private static final Logger s_logger =
		Logger.getLogger(MediaAvailabilityHelpers.class.getName());
	
	/**
	 * Returns the globally stored quality descriptor for the provided
	 * quality identifier.
	 * 
	 * @param qid
	 * @return
	 * @throws UMMDException
	 */
	public static IUMMDQualityDescriptor getQualityDescriptor(UMMDQID qid)
	throws UMMDException {
		return Global.getQualityDescriptor(qid);
	}
	
	/**
	 * Queries the available media for a list of masterclips. This method issues a lookup
	 * in the target media table.
	 * 
	 * @param in_targetMediaTable
	 * @param in_clips
	 * @return a non-null list of MasterClipMediaAvailability. The list has the
	 * same size as in_clips.
	 * @throws RemoteException
	 * @throws UMMDException
	 */
	public static List<MasterClipMediaAvailability>
		getClipsMediaAvailability(
			IUMMDTable in_targetMediaTable, List<MasterClipInfo> in_clips)
	throws RemoteException, UMMDException {
		// The cast throws ClassCastException if the table does not also implement
		// IUMMDTableInspector.
		return getClipsMediaAvailability(
				(IUMMDTableInspector)in_targetMediaTable, in_clips);
	}

	/**
	 * A null table or clip list is rejected, and an empty clip list returns an immutable empty
	 * list. One lookup is made per clip, and the results keep clip order.
	 */
	public static List<MasterClipMediaAvailability> getClipsMediaAvailability(
			IUMMDTableInspector in_targetMediaTable, List<MasterClipInfo> in_clips)
	throws RemoteException, UMMDException {
		if(in_targetMediaTable == null) {
			throw new IllegalArgumentException("No media table specified.");
		}
		if (in_clips == null) {
			throw new IllegalArgumentException("No clip information specified.");
		}
		if (in_clips.size() == 0) {
			return Collections.<MasterClipMediaAvailability>emptyList();
		}
		if (s_logger.isLoggable(Level.FINE)) {
			s_logger.fine("getClipsMediaAvailability requested on " +
					in_clips.size() + " clips");
		}
		List<MasterClipMediaAvailability> mediaAvailabilitiesPerClip = 
			new ArrayList<MasterClipMediaAvailability>(in_clips.size());
		// This set represents the quality ids already resolved.
		// It is used to avoid searching again for
		// quality descriptors for the same quality.
		// Furthermore, removing the quality descriptors already found
		// from the quality ids returned from the flattened cube
		// gives the set of quality ids for which we need to query
		// quality descriptors.
		Set<UMMDQID> knownQualityIds = new HashSet<UMMDQID>();
		for (int i=0; i<in_clips.size(); i++) { // for each master clip
			MasterClipInfo info = in_clips.get(i);
			UMMDLookupCriteria criteria =
				new UMMDLookupCriteria(info.getStartTime(), info.getStopTime());
			UMMDChannel[] channels = info.getChannels();
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.fine("clip #" + i + ": lookup on media table on " +
							channels.length + " channels.");
			}
			// The lookup is limited to the clip's time range on all of its channels.
			UMMDLookupResult[] results = in_targetMediaTable.lookup(channels, criteria);
			assert(results.length == channels.length);
			// Building the cube already fetches and stores descriptors missing from Global for
			// each source.
			DataLinesCube cube = DataLineBuilder.buildDataLinesFromUMMD(
					in_targetMediaTable, channels, results);
			Set<UMMDQID> qualityIds = cube.getQualityIds();
			Set<UMMDQID> possiblyUnknownQualityIds = new HashSet<UMMDQID>(qualityIds);
			// Skips IDs already handled for earlier clips.
			possiblyUnknownQualityIds.removeAll(knownQualityIds);
			for (Iterator<UMMDQID> iterator = possiblyUnknownQualityIds
					.iterator(); iterator.hasNext();) {
				UMMDQID qualityId = iterator.next();
				// Null IDs stay in possiblyUnknownQualityIds and are therefore also marked known
				// below.
				if (qualityId == null) {
					// may happen when the quality ID could not be retrieved.
					continue;
				}
				IUMMDQualityDescriptor qualityDescriptor = Global
						.getQualityDescriptor(qualityId);
				if (qualityDescriptor == null) {
					qualityDescriptor = in_targetMediaTable
							.getQualityDescriptor(qualityId);
					if (qualityDescriptor != null) {
						Global.storeQualityDescriptor(qualityDescriptor);
					} else {
						s_logger.warning("Quality Id could not be resolved: "
								+ qualityId);
					}
				}
			}
			// Unresolved IDs are marked known too, so they are not queried again for later clips.
			knownQualityIds.addAll(possiblyUnknownQualityIds);
			// Descriptors must be stored before this point, because AvailableQuality reads them
			// from Global.
			mediaAvailabilitiesPerClip.add(
					new MasterClipMediaAvailability(info, cube));
		}
		return mediaAvailabilitiesPerClip;
	}
}
