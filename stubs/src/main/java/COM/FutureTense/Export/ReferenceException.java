// Stand-in for the host's COM.FutureTense.Export.ReferenceException: raised when an export reference can't be made from its arguments.
package COM.FutureTense.Export;

public class ReferenceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ReferenceException(String message)
	{
		super(message);
	}

	public ReferenceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
