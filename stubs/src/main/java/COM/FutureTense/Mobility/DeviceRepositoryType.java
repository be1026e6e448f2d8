// Stand-in for the host's COM.FutureTense.Mobility.DeviceRepositoryType: the kinds of device repository file, by name and file extension.
package COM.FutureTense.Mobility;

public enum DeviceRepositoryType
{
	DEVICESXML("devicesxml", "xml"),
	WURFLZIP("wurflzip", "zip"),
	WURFLROOTXML("wurflrootxml", "xml"),
	WURFLPATCHXML("wurflpatchxml", "xml");

	private final String name;
	private final String fileExtension;

	private DeviceRepositoryType(String name, String fileExtension)
	{
		this.name = name;
		this.fileExtension = fileExtension;
	}

	public String getName()
	{
		return name;
	}

	public String getFileExtension()
	{
		return fileExtension;
	}

	/**
	 * The type of that name, case-insensitively; null when there is none.
	 */
	public static DeviceRepositoryType getDeviceRepositoryType(String name)
	{
		for (DeviceRepositoryType t : values())
		{
			if (t.name.equalsIgnoreCase(name))
				return t;
		}
		return null;
	}
}
