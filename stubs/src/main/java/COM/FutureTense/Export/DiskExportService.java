// Stand-in for the host's COM.FutureTense.Export.DiskExportService: exports a set of references as files below an export root folder.
package COM.FutureTense.Export;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IExportSet;
import COM.FutureTense.Interfaces.IReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DiskExportService
{
	protected ICS mICS;

	/** The export root folder of the set being processed. */
	private String rootFolder;

	public DiskExportService(ICS ics)
	{
		mICS = ics;
	}

	/**
	 * Exports every reference of the set that needs export. params[0] is the export root folder,
	 * params[1] the virtual folder the exported files are served from. The set must be iterable
	 * over its references, as DefaultExportSet is.
	 */
	protected void processSet(IExportSet set, String[] params)
	{
		if (!(set instanceof Iterable))
			throw new IllegalArgumentException("export set " + set.getClass().getName() + " can't be walked");
		rootFolder = (params != null && params.length > 0) ? params[0] : null;
		for (Object o : (Iterable<?>) set)
		{
			Reference ref = (Reference) o;
			if (ref.needsExport(mICS))
				processActiveRef(ref);
		}
	}

	/**
	 * Writes the reference's bytes (a Reference's) to its disk name below the export root. False
	 * when it has no disk name or no bytes, or the file can't be written.
	 */
	public boolean processActiveRef(IReference ref)
	{
		String diskName = ref.getDiskName(mICS);
		if (diskName == null || diskName.length() == 0)
			return false;
		byte[] bits = ((Reference) ref).getBits(mICS);
		if (bits == null)
			return false;
		File file = new File(rootFolder, diskName);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs())
			return false;
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				out.write(bits);
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (IOException e)
		{
			mICS.LogMsg("DiskExportService: cannot write " + file + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * The URL an exported reference is served at: its disk name from the web server's root.
	 */
	protected String getWebReference(ICS ics, IReference ref)
	{
		String diskName = ref.getDiskName(ics);
		if (diskName == null)
			return null;
		return diskName.startsWith("/") ? diskName : "/" + diskName;
	}
}
