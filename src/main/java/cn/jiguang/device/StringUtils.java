package cn.jiguang.device;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and clean-ups shared by the library.
 */
public final class StringUtils {
    /**
     * Two hex digits per byte and six bytes joined by colons, in either case. "A4:5E:60:00:11:22"
     * matches, but a dash-separated form does not.
     */
    private static final Pattern MAC = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * A MAC address that identifies a device: well formed, and neither all zeros nor the fixed
     * address that Android reports to apps without access to the real one.
     */
    public static boolean isValidMac(String mac) {
        // matches() needs the whole string to fit, so an address with surrounding spaces fails.
        // Both fixed addresses are rejected whatever their letter case.
        return !isEmpty(mac) && MAC.matcher(mac).matches()
                && !mac.equals("00:00:00:00:00:00") && !mac.equalsIgnoreCase("02:00:00:00:00:00");
    }

    /** A UUID as an id: lower case, without its dashes. */
    public static String normalizeId(String uuid) {
        // Locale.ENGLISH lower-cases the hex letters the same way under every default locale.
        return uuid == null ? null : uuid.replace("-", "").toLowerCase(Locale.ENGLISH);
    }

    /** The text without surrounding white space, or null when nothing is left. */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        String trimmed = s.trim();
        // A blank string also comes back null, so callers only need to test for null.
        return trimmed.isEmpty() ? null : trimmed;
    }
}
