package com.zalralix.xcelerate.asset.inspect;

import java.util.ArrayList;
import java.util.List;

/**
 * A representation of an <i>assetreference</i> type field's description.  There are three reference formats possible:
 * <ol>
 * <li>"anytype" - The referenced asset can be from any asset-type.  The subtype is not specified.</li>
 * <li>"types" - The referenced asset's type can any one of a set of named asset types.  The subtype is not specified.</li>
 * <li>"type" - The referenced asset must be of one specified asset type.  The subtype <i>is</i> specified, and must match.</li>
 * </ol>
 */
public final class RefDesc
{
	/**
	 * Each label is the exact keyword read by parse and written by toString, so both sides use the
	 * same spelling.
	 */
	private static enum RefType
	{
		anytype("anytype"), 
		types("types"), 
		type("type");
		
		private final String name;
		private RefType(String label){name = label;}
		public String toString(){return name;}

		private static RefType parse(ParseState p)
		{
			String s = p.peekTrim();
			// The token is consumed before matching, so on a failed match the exception's parse
			// state already points past the bad keyword.
			p.advance();

			if ("anytype".equals(s))
				return anytype;
			if ("types".equals(s))
				return types;
			if ("type".equals(s))
				return type;
			
			throw new InvalidInspectStringException(p,"No matching RefType found:" + s);
		}
	}
	
	/**
	 * Which fields are set depends on reftype. anytype sets none of the three, types sets only
	 * assettypes, and type sets assettype and subtype.
	 */
	private final RefType reftype;
	private final String[] assettypes;
	private final String assettype;
	private final String subtype;
	
	/**
	 * Create an instance that matches any asset type as a valid reference type.
	 */
	public RefDesc()
	{
		reftype = RefType.anytype;
		assettypes = null;
		assettype = null;
		subtype = null;
	}
	
	/**
	 * Create an instance that matches some known set of asset types as a valid reference type.
	 * 
	 * @param assettypes	A list of asset types that may be referenced.  Must not be null or empty.  Must meet XDT naming rules for assets.  Must not contain duplicates.
	 * @throws InvalidInspectStringException	If anything about the asset types list is illegal.
	 */
	public RefDesc(String[] assettypes)
	{
		reftype = RefType.types;
		
		Util.validate_assettypes(assettypes);
		this.assettypes = assettypes;
		assettype = null;
		subtype = null;
	}
	
	/**
	 * Create an instance that matches exactly one asset type and subtype combination.
	 * 
	 * @param assettype	The asset type that is the only valid type than can be referenced.  Must meet XDT naming rules for assets.
	 * @param subtype	The required subtype that is the only valid type than can be referenced.  Must meet XDT naming rules for assets and must also be a subtype the specified asset type refers to.
	 * @throws InvalidInspectStringException	If the asset type or subtype is illegal.
	 */
	public RefDesc(String assettype, String subtype)
	{
		reftype = RefType.type;
		
		Util.validate_assettype(assettype);
		this.assettype = assettype;
		// The subtype is validated against the asset type just stored, so assettype must be
		// checked and assigned first.
		Util.validate_subtype(assettype,subtype);
		this.subtype = subtype;
		assettypes = null;
	}
	
	/**
	 * Check if the described reference type requires that the referenced asset have a specific subtype.
	 * 
	 * @return <code>false</code> if no subtype needs to be specified, <code>true</code> if it does.
	 */
	public boolean specifiesSubtype()
	{
		// Only the "type" form sets subtype. The anytype and types constructors always leave it
		// null.
		return (subtype != null);
	}
	
	/**
	 * Check if the given full name of an asset is included as a valid reference.
	 * <p>Call this method when validating input using the inspect description from a {@link FieldDescription}.</p>
	 * 
	 * @param type		The type of the asset being checked.  Must not be null.
	 * @param id		The ID of the asset being checked.
	 * @param subtype	The subtype of asset being checked, or null if the asset doesn't have a subtype.
	 * @return			<code>true</code> if the given asset could be used as a reference required by this instance, <code>false</code> otherwise, including when the ID is not a number.
	 */
	public boolean isValid(String type, String id, String subtype)
	{
		try
		{
			// Long.parseLong throws NumberFormatException for null, empty, non-numeric or
			// out-of-range text. Every such case gives false here.
			long lid = Long.parseLong(id);
			return isValid(type, lid, subtype);
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}
	
	/**
	 * Check if the given full name of an asset is included as a valid reference.
	 * <p>Call this method when validating input using the inspect description from a {@link FieldDescription}.</p>
	 * 
	 * @param type		The type of the asset being checked.  Must not be null.
	 * @param id		The ID of the asset being checked.  Must be a valid ID.
	 * @param subtype	The subtype of asset being checked, or null if the asset doesn't have a subtype.
	 * @return			<code>true</code> if the given assetkey could be used as a reference required by this instance, <code>false</code> otherwise.
	 */
	public boolean isValid(String type, long id, String subtype)
	{
		// No branch reads the id. Only the asset type and the subtype decide the result.
		switch (reftype)
		{
			case anytype:
				return true;
			case types:
				// Exact, case-sensitive match against each allowed asset type.
				for(String aValidType : assettypes)
				{
					if (aValidType.equals(type)) return true;
				}
				return false;
			case type:
				// The "type" form matches only when both the asset type and the subtype are equal.
				if (this.subtype == null)
					return assettype.equals(type);
				else
					return (assettype.equals(type) && this.subtype.equals(subtype));
			default:
				return false;
		}
	}
	
	public String toString()
	{
		switch (reftype)
		{
			case anytype:
				return RefType.anytype.toString();
			case types:
			{
				StringBuffer sb = new StringBuffer(RefType.types.toString());
				sb.append("[");
				
				for (int i = 0; i < assettypes.length; i++)
				{
					if (i > 0)
						sb.append(",");
					
					sb.append(assettypes[i]);
				}
				
				sb.append("]");
				
				return sb.toString();
			}
			case type:
				// For example, asset type A with subtype B gives "type A subtype B".
				return RefType.type + " " + assettype + " subtype " + subtype;
			default:
				//This should never happen
				throw new IllegalStateException("Illegal RefDesc type");
		}
	}
	
	static RefDesc parse(ParseState p)
	{
		RefType refType = RefType.parse(p);
		switch (refType)
		{
			case anytype:
				return new RefDesc();

			case types:
				//[ assettype ( , assettype )* ]
				List<String> assettypes = new ArrayList<String>();
				// Expected form: "types [ A , B ]". The list must open with "[", otherwise the
				// exception below is thrown.
				String s = p.peekTrim();
				if ("[".equals(s))
				{
					p.advance();
					while(true)
					{
						s = p.peekTrim();
						// A comma is consumed and the following token is taken as the next asset
						// type.
						if (s.equals(","))
							p.advance();
						else if (s.equals("]"))
						{
							p.advance();
							// The collected names are only validated here, by the constructor,
							// once "]" is reached.
							return new RefDesc(assettypes.toArray(new String[assettypes.size()]));
						}

						s = p.peekTrim();
						p.advance();
						
						// Names are added as trimmed tokens, with no check at this point.
						assettypes.add(s);
					}
				}
				throw new InvalidInspectStringException(p,"Failed to parse enum of floats.");

			case type:
				// Expected form: "type <assettype> subtype <subtype>". The literal "subtype"
				// keyword must sit between the two names.
				String assettype = p.peekTrim();
				p.advance();
				s = p.peekTrim();
				if (s.equals("subtype"))
				{
					p.advance();
					String subtype = p.peekTrim();
					p.advance();
					return new RefDesc(assettype,subtype);
				}
				throw new InvalidInspectStringException(p,"Failed to parse Asset Reference - no subtype found.");
				
			default:
				//This should never happen
				throw new InvalidInspectStringException(p,"Failed to parse Asset Reference - no legal type found.");
				
		}
	}
}
