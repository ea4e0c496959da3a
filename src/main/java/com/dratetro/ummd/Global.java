package com.dratetro.ummd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * State shared by all clips: the quality descriptors fetched so far, and the channel of a track.
 */
public class Global {
	private static final HashMap<UMMDQID,IUMMDQualityDescriptor> s_qualityDescriptors =
		new HashMap<UMMDQID,IUMMDQualityDescriptor>();
	
	/**
	 * @return null when no descriptor is stored for this quality
	 */
	public static synchronized IUMMDQualityDescriptor getQualityDescriptor(UMMDQID qid) {
		return s_qualityDescriptors.get(qid);
	}
	
	/**
	 * Keeps the descriptor under its quality ID. A null descriptor is ignored.
	 */
	public static synchronized void storeQualityDescriptor(IUMMDQualityDescriptor qdesc) {
		if (qdesc != null) {
			s_qualityDescriptors.put(qdesc.getQualityID(), qdesc);
		}
	}
	
	/**
	 * The channel ID is the first 8 bytes of the MD5 digest of the source ID, the slot and the
	 * channel type code, so the same track always gets the same channel.
	 */
	public static synchronized UMMDChannel getChannelForSlot(
			UMID srcID, int slot, int channelType)
	throws DigestException, IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(srcID.getBytes());
		out.writeInt(slot);
		out.writeInt(channelType);
		out.flush();
		
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new DigestException(e);
		}
		md5.update(bytes.toByteArray());
		byte[] buf = new byte[md5.getDigestLength()];
		int len = md5.digest(buf, 0, buf.length);
		
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, len));
		return new UMMDChannel(new UMMDID(in.readLong()));
	}
}
