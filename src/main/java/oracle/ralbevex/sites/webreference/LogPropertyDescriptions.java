/*
 * Publishes a single logger description, for LOG_NAME at level INFO in the Loggers group, as the
 * entries of commons-logging.properties.
 */
package oracle.ralbevex.sites.webreference;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Load {@link Description} into the property file commons-logging.properties
 */
public class LogPropertyDescriptions implements DescriptionList {
	private static final String _GROUP = "Loggers";

	/**
	 * The resolver and the cache utility obtain their Log under this name, so the described logger
	 * is the one they write to.
	 */
	public static final String LOG_NAME = "oracle.ralbevex.sites.webreference";

	private static final List<Description> _descrs;

	static {

		//description for loggers 
		_descrs = Arrays.asList(new Description[] {
				new Description(LOG_NAME,
						"This is logger used by the URL resolution and creation.",
						"INFO", _GROUP), });
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.properties.DescriptionList#iterator()
	 */
	@SuppressWarnings("unchecked")
	public Iterator iterator() {
		// The unmodifiable view keeps callers from changing the shared static list through the
		// returned iterator.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.properties.DescriptionList#name()
	 */
	public String name() {
		return "commons-logging.properties";
	}
}
