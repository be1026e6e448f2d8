// Stand-in for the host's COM.FutureTense.Interfaces.IItem: one item of an export item list.
package COM.FutureTense.Interfaces;

public interface IItem {
	String getID();
}
