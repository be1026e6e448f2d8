// Stand-in for the host's COM.FutureTense.Mobility.DeviceRepository: the stored device repositories. Here the active repository is the file the property mobility.devicerepository names (its type in mobility.devicerepository.type, else by extension), and its patches the files listed, comma-separated, in mobility.devicerepository.patches.
package COM.FutureTense.Mobility;

import COM.FutureTense.Interfaces.ICS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceRepository
{
	public static final String PROP_FILE = "mobility.devicerepository";
	public static final String PROP_TYPE = "mobility.devicerepository.type";
	public static final String PROP_PATCHES = "mobility.devicerepository.patches";

	private final ICS ics;

	public DeviceRepository(ICS ics)
	{
		this.ics = ics;
	}

	/**
	 * The active repository. Throws IllegalStateException when no repository file is set.
	 */
	public DeviceRepositoryObject getActiveRepository()
	{
		String path = ics.GetProperty(PROP_FILE);
		if (path == null || path.trim().length() == 0)
			throw new IllegalStateException("No device repository: property " + PROP_FILE + " is not set");
		String type = ics.GetProperty(PROP_TYPE);
		if (type == null || type.trim().length() == 0)
			type = (path.trim().toLowerCase().endsWith("." + DeviceRepositoryType.WURFLZIP.getFileExtension()) ? DeviceRepositoryType.WURFLZIP
				: DeviceRepositoryType.DEVICESXML).getName();
		return toObject(type.trim(), path.trim());
	}

	/**
	 * The patches of the active repository, in listed order.
	 */
	public List<DeviceRepositoryObject> getAllPatches()
	{
		List<DeviceRepositoryObject> patches = new ArrayList<DeviceRepositoryObject>();
		String list = ics.GetProperty(PROP_PATCHES);
		if (list != null)
		{
			for (String path : list.split(","))
			{
				if (path.trim().length() > 0)
					patches.add(toObject(DeviceRepositoryType.WURFLPATCHXML.getName(), path.trim()));
			}
		}
		return patches;
	}

	private static DeviceRepositoryObject toObject(String type, String path)
	{
		File f = new File(path);
		String folder = (f.getParent() == null) ? "." : f.getParent();
		return new DeviceRepositoryObject(type, folder, f.getName());
	}
}
