// Stand-in for the host's COM.FutureTense.Mobility.DeviceRepositoryObject: one stored device repository file (its type, folder and file name).
package COM.FutureTense.Mobility;

public class DeviceRepositoryObject
{
	private final String type;
	private final String folder;
	private final String fileName;

	public DeviceRepositoryObject(String type, String folder, String fileName)
	{
		this.type = type;
		this.folder = folder;
		this.fileName = fileName;
	}

	/**
	 * The DeviceRepositoryType name.
	 */
	public String getType()
	{
		return type;
	}

	public String getFolder()
	{
		return folder;
	}

	public String getFileName()
	{
		return fileName;
	}
}
