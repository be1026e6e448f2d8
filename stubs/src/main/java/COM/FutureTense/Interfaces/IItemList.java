// Stand-in for the host's COM.FutureTense.Interfaces.IItemList: a list of export items (IItem).
package COM.FutureTense.Interfaces;

public interface IItemList {
}
