package com.dratetro.ummd;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IUMMDTableInspector extends Remote {
	/**
	 * @return one result per channel, in the channels' order
	 */
	UMMDLookupResult[] lookup(UMMDChannel[] channels, UMMDLookupCriteria criteria)
	throws RemoteException, UMMDException;
	
	/**
	 * @return null when the quality is unknown
	 */
	IUMMDQualityDescriptor getQualityDescriptor(UMMDQID qid)
	throws RemoteException, UMMDException;
}
