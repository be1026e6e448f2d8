// Stand-in for the host's COM.FutureTense.Interfaces.ISyncHash: a named synchronized cache table the host keeps for the code.
package COM.FutureTense.Interfaces;

import java.util.Set;

public interface ISyncHash {
	Set<String> keySet();
	Object remove(String key);
	void clear();
}
