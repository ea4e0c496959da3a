package com.dratetro.ummd;

/**
 * One source in the media table. Start and duration are samples at the quality's rate.
 */
public class UMMDDataSource {
	public UMID m_fmobid;
	public UMMDQID m_qid;
	public long m_start;
	public long m_duration;
	public long m_planes;
	public long m_clipsize;
	public long m_domain;
	public UMMDOps m_ops;
}
