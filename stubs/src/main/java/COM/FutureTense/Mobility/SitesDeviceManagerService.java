// Stand-in for the host's COM.FutureTense.Mobility.SitesDeviceManagerService: the service that builds device managers from device repositories.
package COM.FutureTense.Mobility;

public interface SitesDeviceManagerService
{
	/**
	 * Whether the classes a repository of this type needs are on the class path.
	 */
	public boolean isRepositoryAPIAvailable(String deviceRepositoryType);
}
