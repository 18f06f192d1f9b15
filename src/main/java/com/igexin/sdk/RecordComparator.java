/*
 * Sorts DeviceInfo records by IMEI string. The raw compare method casts both objects to DeviceInfo
 * and hands them to compareRecords.
 */
package com.igexin.sdk;

import java.util.Comparator;

import sdk.push.model.DeviceInfo;

class RecordComparator implements Comparator {
	final SdkMainService service;

	RecordComparator(SdkMainService service) {
		this.service = service;
	}

	public int compareRecords(DeviceInfo deviceInfo1, DeviceInfo deviceInfo2) {
		String a = deviceInfo1.getImei();
		String b = deviceInfo2.getImei();
		// Two identical references, including two nulls, give 0 at once. Otherwise the order is
		// lexicographic through String.compareTo.
		if (a != b)
			return a.compareTo(b);
		else
			return 0;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareRecords((DeviceInfo) o1, (DeviceInfo) o2);
	}
}
