// Stand-in for the host's COM.FutureTense.Interfaces.FTValMap: makes FTVAL values.
package COM.FutureTense.Interfaces;

public class FTValMap {

	public static FTVAL newFTVAL(byte[] data) {
		return new FTVAL(FTVAL.BLOB, data);
	}
}
