package com.zalralix.xcelerate.asset.inspect;

/**
 * Description of an array field: the single Type that every element of the array must be. The
 * inspect string writes it as that type's own text, e.g. "array 1 int enum[...]" carries
 * "int enum[...]" here.
 */
public final class ArrayDesc
{
	private final Type type;

	/**
	 * @param type	The type of every element.  Must not be null.
	 */
	public ArrayDesc(Type type)
	{
		Util.assertNotNull(type);
		this.type = type;
	}

	public String toString()
	{
		return type.toString();
	}

	static ArrayDesc parse(ParseState p)
	{
		return new ArrayDesc(Type.parse(p));
	}
}
