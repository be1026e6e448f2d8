// Stand-in for the host's COM.FutureTense.Mobility.IMobilityUtils: the type of the mobility utility class the host is handed; nothing calls it through this type.
package COM.FutureTense.Mobility;

public interface IMobilityUtils
{
}
