// Stand-in for the host's form element OpenMarket/Xcelerate/AssetType/<type>/PostUpdate, which the caller runs after
// the save: as PreUpdate, nothing left to do for a type without form logic of its own.
package OpenMarket.Xcelerate.AssetType;

public class PostUpdate extends PreUpdate {
}
