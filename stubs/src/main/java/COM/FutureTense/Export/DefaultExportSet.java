// Stand-in for the host's COM.FutureTense.Export.DefaultExportSet: the export set used when xcelerate.exportset names none; the references of one export run, one per key, in the order added.
package COM.FutureTense.Export;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IExportSet;
import COM.FutureTense.Interfaces.IReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultExportSet implements IExportSet, Iterable<IReference>
{
	private final Map<Object, IReference> references = new LinkedHashMap<Object, IReference>();

	/**
	 * Adds the reference unless one with the same key (or, for a reference that isn't a
	 * Reference, the same disk name) is held; returns the one held.
	 */
	public IReference add(ICS ics, IReference ref)
	{
		Object key = (ref instanceof Reference) ? ((Reference) ref).getKey(ics) : ref.getDiskName(ics);
		IReference held = references.get(key);
		if (held != null)
			return held;
		references.put(key, ref);
		return ref;
	}

	public void clear()
	{
		references.clear();
	}

	/**
	 * The references, in the order added; a copy, so the set may change while it is walked.
	 */
	public Iterator<IReference> iterator()
	{
		return new ArrayList<IReference>(references.values()).iterator();
	}
}
