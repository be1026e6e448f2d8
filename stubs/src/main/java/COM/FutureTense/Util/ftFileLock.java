// Stand-in for the host's COM.FutureTense.Util.ftFileLock: a named lock held across processes by a lock file.
package COM.FutureTense.Util;

import java.io.File;
import java.io.IOException;

public class ftFileLock {

	// Folder of the lock files.
	public static final String FOLDER_PROPERTY = "cs.lockfolder";

	// lock true: takes the lock, 1 when got, 0 when another holds it, -1 on failure; lock false: frees it (1).
	public static int lockFileName(String name, boolean lock) {
		File f = new File(System.getProperty(FOLDER_PROPERTY, System.getProperty("java.io.tmpdir")), name + ".lck");
		if (!lock) {
			return f.delete() ? 1 : 0;
		}
		try {
			return f.createNewFile() ? 1 : 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
