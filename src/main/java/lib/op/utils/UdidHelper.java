package lib.op.utils;

import java.util.UUID;

/**
 * A device id made once and kept for the rest of the process.
 */
public class UdidHelper {
    private static String sUdid;

    public static synchronized String getUDID() {
        if (sUdid == null) {
            sUdid = UUID.randomUUID().toString();
        }
        return sUdid;
    }
}
