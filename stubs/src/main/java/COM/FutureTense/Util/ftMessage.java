// Stand-in for the host's COM.FutureTense.Util.ftMessage: names of the host's messages and properties.
package COM.FutureTense.Util;

public class ftMessage {
	// property: what saving a web reference does on a conflict (_OVERWRITE_, _IGNORE_ or _FAIL_)
	public static final String webreferenceConflicts = "cs.webreferenceconflicts";
}
