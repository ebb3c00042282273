package cn.jiguang.core.connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Push server addresses from a config text: "host:port" entries separated by white space,
 * commas or semicolons; the first is the primary address, the others are backups.
 */
public class AddressConfig {
    private String ip;
    private int port;
    private final List<String> backupIps = new ArrayList<>();
    private final List<Integer> backupPorts = new ArrayList<>();

    private static String[] entries(String text) {
        String trimmed = text == null ? "" : text.trim();
        // Null or blank text gives no entries, so the parse methods change nothing; "a:1, b:2;c:3"
        // gives three entries.
        return trimmed.isEmpty() ? new String[0] : trimmed.split("[\\s,;]+");
    }

    /** Reads "host:port"; the port must be a number from 1 to 65535. */
    private static int portOf(String entry) {
        // The last colon is used, so only the final segment is the port; a missing colon, or one
        // at index 0 (no host), is rejected.
        int colon = entry.lastIndexOf(':');
        if (colon <= 0) {
            throw new IllegalArgumentException("no port in " + entry);
        }
        // A non-numeric port throws NumberFormatException, which is an IllegalArgumentException.
        int value = Integer.parseInt(entry.substring(colon + 1));
        if (value < 1 || value > 65535) {
            throw new IllegalArgumentException("bad port in " + entry);
        }
        return value;
    }

    public void parseAddress(String text) {
        String[] all = entries(text);
        if (all.length > 0) {
            port = portOf(all[0]);
            ip = all[0].substring(0, all[0].lastIndexOf(':'));
        }
    }

    public void parseBackups(String text) {
        String[] all = entries(text);
        // Starts at 1 because the first entry is the primary address, which parseAddress reads.
        for (int i = 1; i < all.length; i++) {
            // The port is read first, so a bad entry throws before its host is added and the two
            // lists stay the same length.
            backupPorts.add(portOf(all[i]));
            backupIps.add(all[i].substring(0, all[i].lastIndexOf(':')));
        }
    }

    /** True when the text named no address at all. */
    public boolean isInvalid() {
        return ip == null && backupIps.isEmpty();
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public List<String> getBackupIps() {
        return backupIps;
    }

    public List<Integer> getBackupPorts() {
        return backupPorts;
    }
}
