package lib.op.utils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id derived from the device's build fields, so it is the same in every process.
 */
public class UdidHelper {
	public static String getUDID() {
		String device = Build.FINGERPRINT + Build.BOARD + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL;
		// A name-based (MD5, version 3) UUID: the same build fields always give the same id, so
		// devices with identical builds share one.
		return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
