/*
 * A quality's ID and the sample rate that turns sample positions into seconds.
 */
package com.dratetro.ummd;

public interface IUMMDQualityDescriptor {
	UMMDQID getQualityID();
	
	Rate getSampleRate();
}
