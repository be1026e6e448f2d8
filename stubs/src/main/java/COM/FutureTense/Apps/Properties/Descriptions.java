// Stand-in for the host's COM.FutureTense.Apps.Properties.Descriptions: the base of a property file's descriptions (name, help, default, category), which the subclass fills in initTheVector.
package COM.FutureTense.Apps.Properties;

import java.util.Vector;

public abstract class Descriptions
{
	/**
	 * One entry per addit call, in call order: { name, help text, default value, category }.
	 */
	protected Vector<String[]> m_vDescriptions = new Vector<String[]>();

	/**
	 * Fills the descriptions through addit.
	 */
	public abstract void initTheVector();

	protected void addit(String name, String help, String defaultValue, String category)
	{
		m_vDescriptions.addElement(new String[] { name, help, defaultValue, category });
	}
}
