// Stand-in for the host's COM.FutureTense.Interfaces.IReference: a reference to a page or blob that static export writes to disk.
package COM.FutureTense.Interfaces;

public interface IReference {
	String getDiskName(ICS ics);
	String getFragment();
	// the key the export set knows the reference by
	Object getKey(ICS ics);
}
