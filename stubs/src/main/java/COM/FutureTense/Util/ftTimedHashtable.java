// Stand-in for the host's COM.FutureTense.Util.ftTimedHashtable: a named, process-wide cache table whose entries expire after a time.
package COM.FutureTense.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ftTimedHashtable {

	private static final Map<String, ftTimedHashtable> tables = new HashMap<String, ftTimedHashtable>();

	private final Map<String, Object> values = new HashMap<String, Object>();
	private final Map<String, Long> stamps = new HashMap<String, Long>();
	private final List<String> links = new ArrayList<String>();
	private final int size;
	private final long timeoutSeconds;

	private ftTimedHashtable(int size, long timeoutSeconds) {
		this.size = size;
		this.timeoutSeconds = timeoutSeconds;
	}

	// The table of that name; made with size and timeout (seconds, <= 0 never) when it is new.
	public static synchronized ftTimedHashtable getInstance(String name, int size, long timeoutSeconds, boolean create, boolean cluster) {
		ftTimedHashtable t = tables.get(name);
		if (t == null && create) {
			t = new ftTimedHashtable(size, timeoutSeconds);
			tables.put(name, t);
		}
		return t;
	}

	// Names the tables whose flush also flushes this one.
	public synchronized void addLinks(List<String> names) {
		links.addAll(names);
	}

	public synchronized Object get(String key) {
		Long at = stamps.get(key);
		if (at == null) {
			return null;
		}
		if (timeoutSeconds > 0 && System.currentTimeMillis() - at.longValue() > timeoutSeconds * 1000L) {
			values.remove(key);
			stamps.remove(key);
			return null;
		}
		return values.get(key);
	}

	public synchronized void put(String key, Object value) {
		if (size > 0 && values.size() >= size && !values.containsKey(key)) {
			values.clear();
			stamps.clear();
		}
		values.put(key, value);
		stamps.put(key, Long.valueOf(System.currentTimeMillis()));
	}
}
