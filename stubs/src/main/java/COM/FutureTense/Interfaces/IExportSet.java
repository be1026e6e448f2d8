// Stand-in for the host's COM.FutureTense.Interfaces.IExportSet: the set of references one static export run writes.
package COM.FutureTense.Interfaces;

public interface IExportSet {
	// Adds the reference, or hands back the equal one already held.
	IReference add(ICS ics, IReference ref);
	void clear();
}
