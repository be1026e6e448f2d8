// Stand-in for the host's COM.FutureTense.Interfaces.FTValList: the name/value argument list of tags, elements and commands (a Hashtable of texts, numbers, objects and blobs).
package COM.FutureTense.Interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FTValList extends Hashtable<String, Object> {

	public FTValList() {
		super();
	}

	public FTValList(int capacity) {
		// A negative capacity becomes 1 here, where Hashtable's own constructor throws
		// IllegalArgumentException.
		super(Math.max(capacity, 1));
	}

	// A null value leaves the name unset, as setValString does.
	@Override
	public synchronized Object put(String name, Object value) {
		// Hashtable itself throws NullPointerException on a null value; this override removes the
		// name and returns its old value instead.
		return value == null ? remove(name) : super.put(name, value);
	}

	public FTValList copy() {
		FTValList c = new FTValList();
		c.putAll(this);
		return c;
	}

	// 0 when set, -1 without a name; a null value removes the name.
	public int setValString(String name, String value) {
		if (name == null) {
			return -1;
		}
		if (value == null) {
			remove(name);
		} else {
			put(name, value);
		}
		return 0;
	}

	public String getValString(String name) {
		Object v = name == null ? null : get(name);
		if (v instanceof String) {
			return (String) v;
		}
		if (v instanceof FTVAL && ((FTVAL) v).getType() != FTVAL.FILE && !(((FTVAL) v).GetObj() instanceof byte[])) {
			return ((FTVAL) v).getString();
		}
		if (v instanceof Number || v instanceof Enum) {
			return v.toString();
		}
		return null;
	}

	public boolean setValInt(String name, int value) {
		put(name, Integer.valueOf(value));
		return true;
	}

	public boolean setVal(String name, FTVAL value) {
		if (value == null) {
			remove(name);
		} else {
			put(name, value);
		}
		return true;
	}

	public boolean setVal(String name, int type, byte[] value) {
		put(name, new FTVAL(type, value));
		return true;
	}

	public boolean setValBLOB(String name, byte[] value) {
		return setVal(name, FTVAL.BLOB, value);
	}

	public boolean setValBLOB(String name, byte[] value, int length) {
		byte[] b = new byte[length];
		System.arraycopy(value, 0, b, 0, length);
		return setValBLOB(name, b);
	}

	public boolean setValBLOBFile(String name, String fileName) {
		put(name, FTVAL.forFile(fileName));
		return true;
	}

	public FTVAL getVal(String name) {
		Object v = get(name);
		if (v == null || v instanceof FTVAL) {
			return (FTVAL) v;
		}
		if (v instanceof String) {
			return new FTVAL(FTVAL.STRING, v);
		}
		if (v instanceof Integer) {
			return new FTVAL(FTVAL.INT, v);
		}
		return new FTVAL(FTVAL.OBJECT, v);
	}

	// the number of names
	public int count() {
		return size();
	}

	public boolean removeVal(String name) {
		return remove(name) != null;
	}

	public void removeAll() {
		clear();
	}

	public Vector keysVector() {
		return new Vector(keySet());
	}

	public Enumeration sortedKeys() {
		List<String> k = new ArrayList<String>(keySet());
		Collections.sort(k);
		return Collections.enumeration(k);
	}

	public Enumeration alphaSortedKeys() {
		List<String> k = new ArrayList<String>(keySet());
		Collections.sort(k, String.CASE_INSENSITIVE_ORDER);
		return Collections.enumeration(k);
	}

	// Adds the name=value pairs of a query string (a=1&b=2), URL-decoded.
	public boolean parse(String query) {
		return parse(query, true);
	}

	public boolean parse(String query, boolean decode) {
		if (query == null) {
			return false;
		}
		Utilities.getParams(query, this, decode);
		return true;
	}
}
