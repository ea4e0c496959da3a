package com.dratetro.qm;

import com.dratetro.ummd.Global;
import com.dratetro.ummd.IUMMDQualityDescriptor;
import com.dratetro.ummd.IUMMDTableInspector;
import com.dratetro.ummd.UMMDChannel;
import com.dratetro.ummd.UMMDDataSource;
import com.dratetro.ummd.UMMDException;
import com.dratetro.ummd.UMMDLookupResult;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataLineBuilder {
	private static final Logger s_logger =
		Logger.getLogger(DataLineBuilder.class.getName());
	
	/**
	 * Files each source of results[j] under channels[j] and its quality ID, creating lines on
	 * demand. It also fetches and stores any quality descriptor not yet held globally.
	 */
	static DataLinesCube buildDataLinesFromUMMD(
			IUMMDTableInspector lookupTable,
			UMMDChannel[] channels,
			UMMDLookupResult[] results)
	throws UMMDException, RemoteException {
		DataLinesCube cube;
		
		// Index j pairs a channel with its result, so both arrays must have the same length.
		assert(results.length == channels.length);
		
		cube = new DataLinesCube(channels.length);
		
		for (int j=0; j < results.length; j++) { // for each channel
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.fine("Building a dataline for channel " + channels[j] +
						" with " + results[j].getDataSourceCount() + " data sources.");
			}
		Iterator<UMMDDataSource> it = results[j].getDataSources();
		while (it.hasNext()) { // for each data source
			UMMDDataSource dsrc = it.next();
			// We have to get quality descriptors for all the data sources
			// we've got. If we already have the descriptor for a given
			// quality ID, we should not retrieve it again.
			if(Global.getQualityDescriptor(dsrc.m_qid) == null) {
			    IUMMDQualityDescriptor qdesc =
					lookupTable.getQualityDescriptor(dsrc.m_qid);
			    Global.storeQualityDescriptor(qdesc);
			}
				
				// getDataLine adds a missing line, so it never returns null here.
				DataLine line = cube.getDataLine(channels[j].getId(), dsrc.m_qid);
				assert(line != null);
				
				line.addDataSource(dsrc);
			}
		}
		
		return cube;
	}
}
