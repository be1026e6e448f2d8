// Stand-in for the host's COM.FutureTense.Util.FStringBuffer: a growing text buffer.
package COM.FutureTense.Util;

public class FStringBuffer {

	private final StringBuilder sb = new StringBuilder();

	public FStringBuffer append(String s) {
		sb.append(s);
		return this;
	}

	public int length() {
		return sb.length();
	}

	public String toString() {
		return sb.toString();
	}
}
