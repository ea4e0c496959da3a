package com.dratetro.ummd;

/**
 * The media table's ID of a quality (an encoding).
 */
public class UMMDQID extends UMMDID {
	public UMMDQID(long id) {
		super(id);
	}
}
