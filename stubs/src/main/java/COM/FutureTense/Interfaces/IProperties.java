// Stand-in for the host's COM.FutureTense.Interfaces.IProperties: the host's loaded property settings.
package COM.FutureTense.Interfaces;

public interface IProperties {
	String GetProperty(String name);
}
