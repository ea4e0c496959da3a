package com.dratetro.qm;

import com.dratetro.ummd.Global;
import com.dratetro.ummd.IUMMDQualityDescriptor;
import com.dratetro.ummd.Rate;
import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDChannel;
import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.ummd.UMMDException;
import com.dratetro.ummd.UMMDQID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 *   Class that describes the media availability for a whole
 *   masterclip.
 * 
 *   This contains:
 *   Per track, a list of all the qualities, and for each quality:
 *   - overall quality coverage (fully online, nearline or partial)
 *   - list of all the sourcetracks (1 to n) to form a path to the media to play 
 *   - list of all the clipsizes per sourcetrack
 *   - list of all associated domains per clip
 *   
 */
public class MasterClipMediaAvailability{
	private static final Logger s_logger =
		Logger.getLogger(MasterClipMediaAvailability.class.getName());
	
    /**
     *   Quality info container
     */
    public class AvailableQuality{
        /**
         *   Coverage for the master clip:
         *   - fully online
         *   - fully covered, partly by nearline material
         *   - partial or unavailable
         *   
         */
        public Coverage coverage;
        
        /**
         *   Quality id for this quality
         */
        public UMMDQID qualityID;
        
        /**
         *   List of fmob id's, describing one possible playback path.
         *   Note that this is not family of connected file mobs, since fmobs might
         *   be disconnected in time, and could even have other tracks inbetween. Also,
         *   files could have duration 0.
         *   
         */
        public List<UMID> fmobIDs;
        
        /**
         *   List of the clipsize's for the fmobs above
         */
        public List<Long> clipSizes;

        /**
         *   List of the domains for the fmobs above.
         */
        public List<Long> clipDomains;
        
        /**
         *   constructor
         *   @param rate the rate used to compute the coverage tolerance
		 * @throws UMMDException 
         */
        AvailableQuality(double start, double stop, Rate rate, DataLine line)
        throws UMMDException
        {
            if (s_logger.isLoggable(Level.FINE)) {
            	s_logger.fine("Creating quality " +
            			line.m_qid.toString() + " with " + line.getDataSourceCount() + " datasources.");
            }
            
        	this.qualityID = line.m_qid;
        	coverage = Coverage.PARTIAL;
        	fmobIDs = new ArrayList<UMID>(line.getDataSourceCount());
        	clipSizes = new ArrayList<Long>(line.getDataSourceCount());
        	clipDomains = new ArrayList<Long>(line.getDataSourceCount());
        	
        	// epsilon divides by this rate.
        	assert(rate.doubleValue() != 0.0);
        	
        	IUMMDQualityDescriptor qdesc =
        		Global.getQualityDescriptor(line.m_qid);
        	
        	// Without a descriptor the source sample rate is unknown. The entry stays PARTIAL with
        	// empty lists.
        	if(qdesc == null) {
        		s_logger.severe("Unknown quality for id " + line.m_qid + ". Producing invalid entry for AvailableQuality!!!");
        		
        		return;
        	}
        	
        	// The tolerance is one sample period of the clip rate. At 25 per second it is 0.04 s,
        	// so gaps or shortfalls smaller than that still count as covered.
        	double epsilon = 1.0 / rate.doubleValue();
        	
        	// End of the contiguous span covered from start so far.
        	double currentPoint = start;
        	
        	// First, we do a disconnection pass to get the fmobs.
        	
        	HashSet<UMID> fmobIdsConsidered = new HashSet<UMID>();

            boolean allRealTime = true;
            // Sources arrive ordered by start. A source extends the span only if it begins less
            // than epsilon after currentPoint and ends past it.
            for (UMMDDataSource dsrc : line.getDataSources())
            {
            	
            	// Each fmob ID is listed once. Null sources and repeated fmob IDs are skipped and
            	// never extend coverage.
            	if(dsrc != null && fmobIdsConsidered.add(dsrc.m_fmobid)) {
	            	// bit 0x8000000 of the planes marks nearline material
	            	allRealTime &= (dsrc.m_planes & 0x8000000L) == 0;
	            	 fmobIDs.add(dsrc.m_fmobid);
	                 clipSizes.add(dsrc.m_clipsize);
	                 clipDomains.add(dsrc.m_domain);
	
	                 // Source positions are in samples at the quality's own rate. For example,
	                 // start 96000 at 48000 Hz is 2.0 s.
	                 double dsrcstart = dsrc.m_start / qdesc.getSampleRate().doubleValue();
	                 double dsrcstop = (dsrc.m_start + dsrc.m_duration) / qdesc.getSampleRate().doubleValue();
	                 
	                 if(dsrcstart - epsilon < currentPoint && dsrcstop > currentPoint)
	                 {
	                 	currentPoint = dsrcstop;
	                 	
	                 	// The loop keeps going after full coverage so that every fmob is still
	                 	// collected.
	                 	if(currentPoint + epsilon > stop)
	                 	{
	                 		// We are completely covered.
	                 		coverage = allRealTime ? Coverage.ONLINE : Coverage.NEARLINE;
	                 	}
	                 }
            	}
            }
            
        	// If we have nearline material, we do a reconnection pass on online material only.
            
            if(Coverage.NEARLINE == coverage) {

            	// Restarts from start and counts only sources without the nearline bit. Reaching
            	// stop upgrades the result to ONLINE.
            	currentPoint = start;

            	for(UMMDDataSource dsrc : line.getDataSources()) {
		             if((dsrc.m_planes & 0x8000000L) == 0x8000000L)
		             	continue;
		        	 
	             	// Quality id set already
	             	double dsrcstart = dsrc.m_start / qdesc.getSampleRate().doubleValue();
	             	double dsrcstop = (dsrc.m_start + dsrc.m_duration) / qdesc.getSampleRate().doubleValue();
	
	                 if(dsrcstart - epsilon < currentPoint && dsrcstop > currentPoint)
	                 {
	                 	currentPoint = dsrcstop;
	                 	
	                 	if(currentPoint + epsilon > stop)
	                 	{
	                 		// We are completely covered by online material.
	                 		coverage = Coverage.ONLINE;
	                 		// The lists were filled by the first pass, so stopping here loses
	                 		// nothing.
	                 		break;
	                 	}
	                 }
	             }
            }

            if(s_logger.isLoggable(Level.FINE)) {
            	s_logger.fine("Quality " + line.m_qid.toString() + " created with " +
        			coverage.toString() + " coverage " +
        			"(covering from " + start + " to " + currentPoint + ")");
            }
        }

        
        /**
         * Create a Quality container for quality data that matches a masterclip id.
         * It assumes the location of all the data. No search is performed.
         * @param in_masterMobID must not be null
         * @throws UMMDException 
         */
        AvailableQuality(UMID in_masterMobID, DataLine line)
        throws UMMDException
        {
            if (s_logger.isLoggable(Level.FINE)) {
            	s_logger.fine("Creating quality (MMOB)" +
            			line.m_qid.toString() + " with " + line.getDataSourceCount() + " datasources.");
            }
            
        	this.qualityID = line.m_qid;
        	coverage = Coverage.PARTIAL;
        	fmobIDs = new ArrayList<UMID>(1);
        	clipSizes = new ArrayList<Long>(1);
        	clipDomains = new ArrayList<Long>(1);
        	
        	// Collect the fmobs of the data sources matching the master mob.
        	
            for(UMMDDataSource dsrc : line.getDataSources())
            {
            	// Only sources with an ops record whose master mob matches contribute. With no
            	// match the quality stays PARTIAL and isEmpty is true.
            	if(dsrc.m_ops != null && dsrc.m_ops.m_mmobid.equals(in_masterMobID)) {
	            	fmobIDs.add(dsrc.m_fmobid);
	                clipSizes.add(dsrc.m_clipsize);
	                clipDomains.add(dsrc.m_domain);
	
					// Calculate coverage
					boolean isNearline = (dsrc.m_planes & 0x8000000L) != 0;
					// Once ONLINE, the result stays ONLINE. It becomes NEARLINE only while every
					// match so far is nearline.
					if (isNearline && Coverage.ONLINE != this.coverage)
						this.coverage = Coverage.NEARLINE;
					else
						this.coverage = Coverage.ONLINE;
            	}
            }

            if(s_logger.isLoggable(Level.FINE)) {
            	s_logger.fine("Quality " + line.m_qid.toString() + " created with " +
        			coverage.toString() + " coverage " +
        			"(matched by MMOB ID)");
            }
        }
        
        public boolean isEmpty() {
        	return fmobIDs.isEmpty();
        }
        
        /**
         * Appends the other quality's lists after this one's. Coverage merges through
         * Coverage.combine, so a PARTIAL side makes the result PARTIAL.
         */
        void combine(AvailableQuality otherQuality) {
        	fmobIDs.addAll(otherQuality.fmobIDs);
        	clipSizes.addAll(otherQuality.clipSizes);
        	clipDomains.addAll(otherQuality.clipDomains);
        	this.coverage = this.coverage.combine(otherQuality.coverage);
        }
        
        @Override
        public String toString() {
        	return ToStringBuilder.reflectionToString(this);
        }
    };
    
    /**
     * A track whose channel has no lines in the cube gets no entry here.
     */
    Map<TrackID, List<AvailableQuality>> qualitiesPerTrack; 
    
    MasterClipMediaAvailability(MasterClipInfo info, DataLinesCube cube)
    throws UMMDException
    {
    	qualitiesPerTrack = new HashMap<TrackID, List<AvailableQuality>>(info.trackInfos.size());
    	
    	UMMDChannel[] channels = info.getChannels();
    	TrackID[] trackIDs = info.getTrackIDs();
    	
    	for(int i=0; i<channels.length; i++) {
    		ArrayList<AvailableQuality> qualities = new ArrayList<AvailableQuality>();
    		Iterator<DataLine> it = cube.getDataLines(channels[i].getId());
    		
    		if(it == null) {
    			continue;
    		}
    		
    		while (it.hasNext()) {
    			DataLine line = it.next();
    			
    			// Lines without sources are skipped.
    			if (line.getDataSourceCount() == 0) {
    				continue;
    			}
    			
    			// When matching by ID, qualities with no matching source are dropped. The
    			// time-range path keeps every quality, even PARTIAL ones.
    			if(info.getMasterMobID() != null) {
    				AvailableQuality availableQuality =
    					new AvailableQuality(info.getMasterMobID(), line);
    				
    				if(availableQuality.isEmpty()) {
    					continue;
    				}
    				
    				qualities.add(availableQuality);
    			} else {
	    			qualities.add(new AvailableQuality(info.getStartTime(),
							info.getStopTime(),
							info.getSampleRate(),
							line));
    			}
    		}
    			
    		// TrackID does not override equals or hashCode, so getQualities must be given the same
    		// instances. Tracks sharing one instance overwrite each other.
    		qualitiesPerTrack.put(trackIDs[i], qualities);
    	}
    }

    @Override
    public String toString() {
    	return ToStringBuilder.reflectionToString(this);
    }
    
    /**
     * Retrieves all the qualities possible for the given track.
     * @param id Identifier for the track to get qualities from
     * @return All the qualities. Will be an empty collection if no
     * qualities are found for the given track, but never null.
     */
	public Iterable<AvailableQuality> getQualities(TrackID id) {
		List<AvailableQuality> qualities = qualitiesPerTrack.get(id);
		if(qualities == null) {
			// A fresh list on each call, not stored in the map.
			qualities = new ArrayList<AvailableQuality>();
		}
		return qualities;
	}
}
