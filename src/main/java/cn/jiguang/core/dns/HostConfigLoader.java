package cn.jiguang.core.dns;

import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Looks up the DNS service (SRV) records of a name: the hosts and ports that serve it, in the
 * order the resolver gives them. An empty name has none.
 */
public final class HostConfigLoader {
    private HostConfigLoader() {
    }

    public static List<HostEntry> lookup(String name) throws TextParseException {
        List<HostEntry> entries = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            return entries;
        }
        // run() returns null when the lookup fails or finds nothing; that gives an empty list.
        Record[] records = new Lookup(name, Type.SRV).run();
        if (records != null) {
            for (Record record : records) {
                // The cast holds because the lookup asked only for SRV records.
                SRVRecord srv = (SRVRecord) record;
                // toString(true) leaves out the trailing dot of the absolute name.
                entries.add(new HostEntry(srv.getTarget().toString(true), srv.getPort()));
            }
        }
        return entries;
    }
}
