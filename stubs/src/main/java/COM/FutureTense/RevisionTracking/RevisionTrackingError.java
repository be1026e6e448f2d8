// Stand-in for the host's COM.FutureTense.RevisionTracking.RevisionTrackingError: the error a revision tracking data handler raises.
package COM.FutureTense.RevisionTracking;

public class RevisionTrackingError extends Exception
{
	private static final long serialVersionUID = 1L;

	public RevisionTrackingError(String message)
	{
		super(message);
	}

	/**
	 * A rollback that restored the object but not all of what it referred to.
	 */
	public static RevisionTrackingError ROLLBACK_NONECOMPLETE(String message)
	{
		return new RevisionTrackingError("Rollback not complete: " + message);
	}
}
