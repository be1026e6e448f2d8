// Stand-in for the host's COM.FutureTense.RevisionTracking.RevisionTrackingDataHandler: the hook revision tracking calls to store and restore one object type's data.
package COM.FutureTense.RevisionTracking;

import COM.FutureTense.Interfaces.ICS;

public interface RevisionTrackingDataHandler
{
	public boolean isDataSerialized(ICS ics, String type);

	public String getSerializedData(ICS ics, String storageBaseDir, String type, String id, String version);

	public Object revertTo(ICS ics, String objectData, String baseDir, String type, String id)
		throws RevisionTrackingError;

	public Object getObject(ICS ics, String objectData, String baseDir, String id);

	public void untrack(String baseDir);
}
