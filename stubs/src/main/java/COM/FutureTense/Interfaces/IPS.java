// Stand-in for the host's COM.FutureTense.Interfaces.IPS: the application object the host hands to seeds and applications; it gives out the session's ICS.
package COM.FutureTense.Interfaces;

public interface IPS {
	ICS GetICSObject();
}
