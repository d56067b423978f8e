/*
 * Decodes a Bluetooth LE advertisement into a BeaconInfo, or returns null when the record is
 * missing, unrecognised or too short. parseBeacon tests a few start offsets for three byte
 * patterns. The first, a 0x02, 0x15 header, has its UUID, major, minor and power read relative to
 * the match. The other two are fixed prefixes that return at once with zero ids and preset values.
 * toHex supplies the digits for the UUID text.
 */
package com.ixvobex.rtls;

import android.bluetooth.BluetoothDevice;

public class BeaconParser {

	public static BeaconInfo parseBeacon(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		BeaconInfo info = new BeaconInfo();

		boolean fBeaconFound = false;
		int startIdx = 2;

		if (scanRecord == null) {
			return null;
		}

		// Find AppleBeacon Advertisment Type(2) and Length(0x15:21)
		for (int i = 2; i <= 5 && i + 3 < scanRecord.length; i++) {
			// iBeacon
			if ((scanRecord[i + 2] & 0xff) == 0x02
					&& (scanRecord[i + 3] & 0xff) == 0x15) {
				// startIdx is the offset i for which the 0x02, 0x15 pair sits two bytes later;
				// only offsets 2 to 5 are tried, and the loop stops once i + 3 would pass the end.
				startIdx = i;
				fBeaconFound = true;
				break;
			}

			// Beacon with prefix 2D24BF16
			if (((scanRecord[i] & 0xff) == 0x2d)
					&& ((scanRecord[i + 1] & 0xff) == 0x24)
					&& ((scanRecord[i + 2] & 0xff) == 0xbf)
					&& ((scanRecord[i + 3] & 0xff) == 0x16)) {
				info.major = 0;
				info.minor = 0;
				info.uuid = "00000000-0000-0000-0000-000000000000";
				info.txPower = -55;
				info.rssi = rssi;
				if (device != null)
					info.address = device.getAddress();
				return info;
			}

			// Beacon with prefix AD7700C6
			if (((scanRecord[i] & 0xff) == 0xad)
					&& ((scanRecord[i + 1] & 0xff) == 0x77)
					&& ((scanRecord[i + 2] & 0xff) == 0x00)
					&& ((scanRecord[i + 3] & 0xff) == 0xc6)) {
				info.major = 0;
				info.minor = 0;
				info.uuid = "00000000-0000-0000-0000-000000000000";
				info.txPower = -55;
				info.rssi = rssi;
				if (device != null)
					info.address = device.getAddress();
				return info;
			}
		}

		// Also null when fewer than startIdx + 25 bytes exist, since the power byte is at startIdx
		// + 24; with startIdx 2 that takes 27 bytes.
		if (fBeaconFound == false) {
			// Finding iBEACON Type Failed
			return null;
		} else if (scanRecord.length < startIdx + 25) {
			// Advertising data too short for beacon information
			return null;
		} else {
			// Get beacon information from the advertising data
			info.major = ((scanRecord[startIdx + 20] & 0xff) * 0x100)
					+ (scanRecord[startIdx + 21] & 0xff);
			// Major and minor are both big-endian 16-bit values, so bytes 0x01, 0x02 give 258.
			info.minor = ((scanRecord[startIdx + 22] & 0xff) * 0x100)
					+ (scanRecord[startIdx + 23] & 0xff);
			// The cast keeps the byte's sign, so 0xC5 gives -59.
			info.txPower = (int) scanRecord[startIdx + 24];
			info.rssi = rssi;

			// The 16 UUID bytes begin right after the two header bytes at startIdx + 2 and + 3.
			byte[] proximityUuidBytes = new byte[16];
			System.arraycopy(scanRecord, startIdx + 4, proximityUuidBytes, 0,
					16);
			String hexString = toHex(proximityUuidBytes);
			StringBuilder sb = new StringBuilder();

			sb.append(hexString.substring(0, 8));
			sb.append("-");
			sb.append(hexString.substring(8, 12));
			sb.append("-");
			sb.append(hexString.substring(12, 16));
			sb.append("-");
			sb.append(hexString.substring(16, 20));
			sb.append("-");
			sb.append(hexString.substring(20, 32));
			info.uuid = sb.toString();

			if (device != null)
				info.address = device.getAddress();
		}

		return info;
	}

	private static String toHex(byte[] nPID) {
		StringBuilder sb = new StringBuilder("");

		if (nPID != null && nPID.length > 0) {
			for (int i = 0; i < nPID.length; i++) {
				// Masking turns a negative byte positive, and the padding below turns 0x0A into
				// "0a", so each byte gives two digits.
				String nhx = Integer.toHexString(0xFF & (int) nPID[i]);

				if (nhx.length() < 2)
					sb.append(0);
				sb.append(nhx);
			}
			return sb.toString();
		} else {
			return null;
		}
	}

}
