package com.igexin.traffic;

/**
 * Bytes read from and written to the push socket since the process started.
 */
public class TrafficStats {
	private static long inboundBytes = 0;
	private static long outboundBytes = 0;

	public static synchronized long getInboundBytes() {
		return inboundBytes;
	}

	public static synchronized long getOutboundBytes() {
		return outboundBytes;
	}

	public static synchronized void addInbound(long bytes) {
		inboundBytes += bytes;
	}

	public static synchronized void addOutbound(long bytes) {
		outboundBytes += bytes;
	}
}
