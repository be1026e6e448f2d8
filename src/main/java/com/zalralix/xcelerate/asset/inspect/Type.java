package com.zalralix.xcelerate.asset.inspect;

/**
 * <p>A representation of a field's type.  Some types consist only of a single value, others are multi-valued and may contain many elements.</p> 
 * 
 */
public final class Type
{
	/**
	 * "int", "assetreference", "string", "float", "binary", "file", "date", "ruleset"
	 */
	public static enum SingleValueType
	{
		/**
		 * Each label is the exact keyword read by parse and written by toString.
		 */
		_int("int"), 
		assetreference("assetreference"), 
		string("string"),
		_float("float"), 
		binary("binary"), 
		file("file"),
		date("date"), 
		ruleset("ruleset");
		
		private String name;
		private SingleValueType(String name) {this.name = name;}
		public String toString() { return name; }

		private static SingleValueType parse(ParseState p)
		{
			String s = p.peekTrim();
			p.advance();

			if ("int".equals(s))
				return _int;
			if ("assetreference".equals(s))
				return assetreference;
			if ("string".equals(s))
				return string;
			if ("float".equals(s))
				return _float;
			if ("binary".equals(s))
				return binary;
			if ("file".equals(s))
				return file;
			if ("date".equals(s))
				return date;
			if ("ruleset".equals(s))
				return ruleset;
			
			throw new InvalidInspectStringException(p,"No SingleValueType matches:" + s);
		}
	}
	
	/**
	 * "array", "list", "struct", "oneof"
	 */
	public static enum MultiValueType
	{
		array("array"),
		list("list"),
		struct("struct"),
		oneof("oneof");

		private String name;
		private MultiValueType(String name) {this.name = name;}
		public String toString() { return name; }
		
		private static boolean isMultivalType(String typeMarker)
		{
			// Must list the same keywords as MultiValueType.parse. Type.parse uses this check to
			// choose between the multi-valued and single-valued branches.
			return typeMarker.equals("array") || typeMarker.equals("list") || typeMarker.equals("struct") || typeMarker.equals("oneof");
		}

		private static MultiValueType parse(ParseState p)
		{
			String s = p.peekTrim();
			p.advance();

			if ("array".equals(s))
				return array;
			if ("list".equals(s))
				return list;
			if ("struct".equals(s))
				return struct;
			if ("oneof".equals(s))
				return oneof;
			
			throw new InvalidInspectStringException(p,"No MultiValueType matches:" + s);
		}
	}
	
	/**
	 * Exactly one of type and multivaltype is non-null. At most one desc field is non-null, and
	 * binary, file and date have none.
	 */
	private final SingleValueType type;
	private final IntDesc intdesc;
	private final RefDesc refdesc;
	private final StringDesc stringdesc;
	private final FloatDesc floatdesc;
	private final RulesetDesc rulesetdesc;
	
	private final MultiValueType multivaltype;
	/**
	 * Set to -1 for list, struct and oneof, and to 0 for single-valued types. Only meaningful for
	 * arrays.
	 */
	private final int minelement_count;
	private final ArrayDesc arraydesc;
	/**
	 * Set to -1 for array, struct and oneof, and to 0 for single-valued types. Only meaningful for
	 * lists.
	 */
	private final int minrow_count;
	private final ListDesc listdesc;
	private final StructDesc structdesc;
	private final OneOfDesc oneofdesc;
	
	
	
	/**
	 * Check if this Type is multi-valued.
	 * 
	 * @return <code>true</code> if this type is multi-valued, <code>false</code> otherwise.
	 */
	public boolean isMultiValued()
	{
		return (multivaltype != null);
	}
	
	/**
	 * Get the single-value type of this Type.
	 * 
	 * @return The SingleValueType of this type.
	 * @throws IllegalStateException	If this type is not a SingleValueType.
	 */
	public SingleValueType getSingleValueType()
	{
		if (type == null)
			throw new IllegalStateException("Type is not single-valued");
		return type;
	}
	
	/**
	 * Get the multi-value type of this Type.
	 * 
	 * @return The MultiValueType of this type.
	 * @throws IllegalStateException	If this Type is not a MultiValueType.
	 */
	public MultiValueType getMultiValueType()
	{
		if (multivaltype == null)
		{
			throw new IllegalStateException("Type is not multi-valued");
		}
		return multivaltype;
	}
	
	/**
	 * Get the array description of this multi-valued type.
	 * 
	 * @return The array description.
	 * @throws IllegalStateException	If this Type is not an ArrayDesc multi-valued type.
	 */
	public ArrayDesc getArrayDesc()
	{
		if (arraydesc == null)
		{
			throw new IllegalStateException("Type is not an array");
		}
		return arraydesc;
	}

	/**
	 * Get the float description of this single-valued type.
	 * 
	 * @return The float description.
	 * @throws IllegalStateException	If this Type is not a FloatDesc single-valued type.
	 */
	public FloatDesc getFloatDesc()
	{
		if (floatdesc == null)
		{
			throw new IllegalStateException("Type is not a float");
		}
		return floatdesc;
	}
	
	/**
	 * Get the int description of this single-valued type.
	 * 
	 * @return The int description.
	 * @throws IllegalStateException	If this Type is not an IntDesc single-valued type.
	 */
	public IntDesc getIntDesc()
	{
		if (intdesc == null)
		{
			throw new IllegalStateException("Type is not an int");
		}
		return intdesc;
	}
	
	/**
	 * Get the ruleset description of this single-valued type.
	 * 
	 * @return The ruleset description.
	 * @throws IllegalStateException	If this Type is not a RulesetDesc single-valued type.
	 */
	public RulesetDesc getRulesetDesc()
	{
		if (rulesetdesc == null)
		{
			throw new IllegalStateException("Type is not a ruleset");
		}
		return rulesetdesc;
	}
	
	/**
	 * Get the list description of this multi-valued type.
	 * 
	 * @return The list description.
	 * @throws IllegalStateException	If this Type is not a ListDesc multi-valued type.
	 */
	public ListDesc getListDesc()
	{
		if (listdesc == null)
		{
			throw new IllegalStateException("Type is not a list");
		}
		return listdesc;
	}
	
	/**
	 * Get the minimum required element count for this array type.
	 * 
	 * @return The minimum element count.
	 * @throws IllegalStateException	If this Type is not an ArrayDesc multi-valued type.
	 */
	public int getMinElementCount()
	{
		// The guard checks arraydesc rather than multivaltype. arraydesc is non-null only for
		// arrays, so the -1 placeholder is never returned.
		if (arraydesc == null)
		{
			throw new IllegalStateException("Type is not an array");
		}
		return minelement_count;
	}
	
	/**
	 * Get the minimum required row count for this list type.
	 * 
	 * @return The minimum row count.
	 * @throws IllegalStateException	If this Type is not a ListDesc multi-valued type.
	 */
	public int getMinRowCount()
	{
		if (listdesc == null)
		{
			// listdesc is non-null only for lists, so the -1 placeholder is never returned.
			throw new IllegalStateException("Type is not a list");
		}
		return minrow_count;
	}
	
	/**
	 * Get the one-of description of this multi-valued type.
	 * 
	 * @return The one-of description.
	 * @throws IllegalStateException	If this Type is not a OneOfDesc multi-valued type.
	 */
	public OneOfDesc getOneOfDesc()
	{
		if (oneofdesc == null)
		{
			throw new IllegalStateException("Type is not a oneof");
		}
		return oneofdesc;
	}
	
	/**
	 * Get the asset reference description of this single-valued type.
	 * 
	 * @return The asset reference description.
	 * @throws IllegalStateException	If this Type is not a RefDesc single-valued type.
	 */
	public RefDesc getRefDesc()
	{
		if (refdesc == null)
		{
			throw new IllegalStateException("Type is not an asset reference");
		}
		return refdesc;
	}
	
	/**
	 * Get the string description of this single-valued type.
	 * 
	 * @return The string description.
	 * @throws IllegalStateException	If this Type is not StringDesc single-valued type.
	 */
	public StringDesc getStringDesc()
	{
		if (stringdesc == null)
		{
			throw new IllegalStateException("Type is not a string");
		}
		return stringdesc;
	}

	/**
	 * Get the struct description of this multi-valued type.
	 * 
	 * @return The struct description.
	 * @throws IllegalStateException	If this Type is not a StructDesc multi-valued type.
	 */
	public StructDesc getStructDesc()
	{
		if (structdesc == null)
		{
			throw new IllegalStateException("Type is not a struct");
		}
		return structdesc;
	}
	
	/**
	 * The single-valued constructor clears every multi-valued field. Callers pass at most one
	 * non-null desc, matching t.
	 */
	private Type(SingleValueType t, IntDesc id, RefDesc rd, StringDesc sd, FloatDesc fd, RulesetDesc rsd)
	{
		type = t;
		intdesc = id;
		refdesc = rd;
		stringdesc = sd;
		floatdesc = fd;
		rulesetdesc = rsd;
		
		multivaltype = null;
		minelement_count = 0;
		arraydesc = null;
		minrow_count = 0;
		listdesc = null;
		structdesc = null;
		oneofdesc = null;
	}
	
	/**
	 * Create a single-valued Type instance with the given inspect string description of built-in int type specifications.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param desc	The IntDesc of the type.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type intType(IntDesc desc)
	{
		Util.assertNotNull(desc);
		return new Type(SingleValueType._int, desc, null, null, null, null);
	}
	
	/**
	 * Create a single-valued Type instance with the given inspect string description of built-in asset reference specifications.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param desc	The RefDesc of the type.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type assetReferenceType(RefDesc desc)
	{
		Util.assertNotNull(desc);
		return new Type(SingleValueType.assetreference, null, desc, null, null, null);
	}
	
	/**
	 * Create a single-valued Type instance with the given inspect string description of built-in string type specifications.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param desc	The StringDesc of the type.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type stringType(StringDesc desc)
	{
		Util.assertNotNull(desc);
		return new Type(SingleValueType.string, null, null, desc, null, null);
	}
	
	/**
	 * Create a single-valued Type instance with the given inspect string description of built-in float type specifications.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param desc	The FloatDesc of the type.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type floatType(FloatDesc desc)
	{
		Util.assertNotNull(desc);
		return new Type(SingleValueType._float, null, null, null, desc, null);
	}
	
	/**
	 * Create a single-valued Type instance with the given inspect string description of built-in ruleset type specifications.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param desc	The RulesetDesc of the type.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type rulesetType(RulesetDesc desc)
	{
		Util.assertNotNull(desc);
		return new Type(SingleValueType.ruleset, null, null, null, null, desc);
	}
	
	/**
	 * Create a single-valued Type instance for a binary type specification.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type binaryType()
	{
		// binary, file and date carry no description, so every getXxxDesc getter throws for them.
		return new Type(SingleValueType.binary, null, null, null, null, null);
	}
	
	/**
	 * Create a single-valued Type instance for a file type specification.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type fileType()
	{
		return new Type(SingleValueType.file, null, null, null, null, null);
	}
	
	/**
	 * Create a single-valued Type instance for a date type specification.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type dateType()
	{
		return new Type(SingleValueType.date, null, null, null, null, null);
	}
	
	
	
	
	
	
	
	
	/**
	 * The multi-valued constructor clears every single-valued field. A count that does not apply
	 * to t is passed as -1.
	 */
	private Type(MultiValueType t, int mec, ArrayDesc ad, int mrc, ListDesc ld, StructDesc sd, OneOfDesc od)
	{
		type = null;
		intdesc = null;
		refdesc = null;
		stringdesc = null;
		floatdesc = null;
		rulesetdesc = null;
		
		multivaltype = t;
		minelement_count = mec;
		arraydesc = ad;
		
		minrow_count = mrc;
		listdesc = ld;

		structdesc = sd;
		oneofdesc = od;
	}
	
	/**
	 * Create a multi-valued Type instance with the given minimum element count and inspect string.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param minElementCount	The minimum required number of elements in this array type.
	 * @param desc				The array description.  Is a single type that all elements in the array must be.  Must not be null.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type arrayType(int minElementCount, ArrayDesc desc)
	{
		// The count is checked before the description, so an invalid count is reported even when
		// desc is also null.
		Util.validate_count(minElementCount);
		Util.assertNotNull(desc);
		
		// For example, arrayType(2, ad) prints as "array 2 " followed by ad's own text.
		return new Type(MultiValueType.array, minElementCount, desc,-1, null, null, null);
	}
	
	/**
	 * Create a multi-valued Type instance with the given minimum row count and inspect string.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param minRowCount	The minimum required number of rows in this list type.
	 * @param desc			The list description.  A list is made of rows of unnamed values of many possible types.  Must not be null.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type listType(int minRowCount, ListDesc desc)
	{
		Util.validate_count(minRowCount);
		Util.assertNotNull(desc);
		
		return new Type(MultiValueType.list, -1, null, minRowCount, desc, null, null);
	}
	
	/**
	 * Create a multi-valued Type instance with the given inspect string.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param desc	The struct description.  A struct is a container that contains a fixed set of named typed values.  The names and types are part of the struct.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type structType(StructDesc desc)
	{
		Util.assertNotNull(desc);
		
		return new Type(MultiValueType.struct, -1, null,-1, null, desc, null);
	}
	
	/**
	 * Create a multi-valued Type instance with the given inspect string.
	 * Type instances should be initialized with static factory methods.
	 * 
	 * @param desc	The one-of description.  A oneof is a container that holds exactly one of a set of named typed values.  The names and types are part of the oneof.
	 * 
	 * @return The new Type instance.  Will not be null.
	 */
	public static Type oneofType(OneOfDesc desc)
	{
		Util.assertNotNull(desc);
		
		return new Type(MultiValueType.oneof, -1, null,-1, null, null, desc);
	}
	
	
	public String toString()
	{
		// A null single-valued type means this instance was built by the multi-valued constructor.
		if (type == null)
		{
			// The output writes the keyword followed by the same fields, in the same order, that
			// parse reads after that keyword.
			switch (multivaltype)
			{
				case array:
					return MultiValueType.array + " " + minelement_count + " " + arraydesc;
				case list:
					return MultiValueType.list + " " + minrow_count + " " + listdesc;
				case struct:
					return MultiValueType.struct + " " + structdesc;
				case oneof:
					return MultiValueType.oneof + " " + oneofdesc;
				default:
					throw new IllegalStateException("Unknown multivalued type");
			}
		}
		else
		{
			switch (type)
			{
				case _int:
					return SingleValueType._int + " " + intdesc;
				case assetreference:
					return SingleValueType.assetreference + " " + refdesc;
				case string:
					return SingleValueType.string + " " + stringdesc;
				case _float:
					return SingleValueType._float + " " + floatdesc;
				case binary:
					return SingleValueType.binary.toString();
				case file:
					return SingleValueType.file.toString();
				case date:
					return SingleValueType.date.toString();
				case ruleset:
					return SingleValueType.ruleset + " " + rulesetdesc;
				default:
					throw new IllegalStateException("Unknown single-valued type");
			}
		}
	}

	
	static Type parse(ParseState p)
	{
		//
		//single_value_type single_value_inspect_string | multi_value_type multi_value_inspect_string
		//
		String peekType = p.peekTrim();
		
		if (MultiValueType.isMultivalType(peekType))
		{
			//Parse as multi-value
			MultiValueType multiValueType = MultiValueType.parse(p);
			switch(multiValueType)
			{
				case array:
				{
					//Integer, ArrayDesc
					int minElementCount = Integer.valueOf(Util.stripQuotes(p.peekTrim()));
					p.advance();
					
					ArrayDesc ad = ArrayDesc.parse(p);
					return arrayType(minElementCount, ad);
				}
				case list:
				{
					//Integer, ListDesc
					int minRowCount = Integer.valueOf(Util.stripQuotes(p.peekTrim()));
					p.advance();
					
					ListDesc ld = ListDesc.parse(p);
					return listType(minRowCount, ld);
				}
				
				case struct:
				{	
					/**
					 * Struct and oneof take no count. Their description starts right after the
					 * keyword.
					 */
					return structType(StructDesc.parse(p));
				}
				
				case oneof:
				{	
					return oneofType(OneOfDesc.parse(p));
				}				
			}
		}
		else
		{
			// Unknown keywords throw inside SingleValueType.parse. The throw after the switches is
			// reached only by an enum value with no case.
			SingleValueType singleValueType = SingleValueType.parse(p);
			
			switch(singleValueType)
			{
				case _int:
					return intType(IntDesc.parse(p));
					
				case assetreference:
					return assetReferenceType(RefDesc.parse(p));
					
				case string:
					return stringType(StringDesc.parse(p));
					
				case _float:
					return floatType(FloatDesc.parse(p));
					
				case binary:
					return binaryType();
					
				case file:
					return fileType();
					
				case date:
					return dateType();
					
				case ruleset:
					return rulesetType(RulesetDesc.parse(p));
			}
		}

		//Some type or another should have matched - it didn't
		throw new InvalidInspectStringException(p,"Could not parse Type identifier.");
	}
}
