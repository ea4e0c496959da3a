/*
 * Holds a source's master mob ID, which is matched against a master-mob clip's ID.
 */
package com.dratetro.ummd;

public class UMMDOps {
	public UMID m_mmobid;
}
