package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * <p>This class holds a set of named arguments, each with a description and
 * an optional table of legal values with their descriptions.
 *
 */
public class ArgStruct implements Serializable
{
    private static final long serialVersionUID = 3392604681080086612L;

    /**
     * writeObject writes this first, and both readers reject any other value with an IOException
     * rather than reading on.
     */
    protected final static int VERSION = 1;

    public final static String ARGNAME = "Arguments";
    public final static String NAMEFIELD = "name";
    public final static String DESCRIPTIONFIELD = "description";
    public final static String VALUEFIELD = "values";
    public final static String VALNAMEFIELD = "value";
    public final static String VALDESCFIELD = "description";

    /** a Hashtable of ArgItems keyed by argument name */
    private Hashtable myargs;

    private final static String EMPTY = "";

    /**
     * default empty constructor
     */
    public ArgStruct()
    {
        myargs = new Hashtable();
    }

    /**
     * construct ArgStruct object from a ObjectInputStream.
     * 
     * @param is the stream to read from.
     * @exception java.io.IOException bad version or stream-read error.
     * @exception java.lang.ClassNotFoundException class is not found by
     *              the runtime environment.
     */
    public ArgStruct(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
        // Unlike readObject, this starts from an empty table, so the result holds exactly the
        // entries in the stream.
        myargs = new Hashtable();
        int version = is.readInt();
        if (version != VERSION)
        {
            throw new IOException("Bad version " + this.getClass().getName());
        }
        int count = is.readInt();
        // This reads exactly count name and item pairs, and a count of zero or less reads none. A
        // repeated name keeps the later item.
        while (count-- > 0)
        {
            String arg = (String) is.readObject();
            ArgItem argitem = new ArgItem(is);
            myargs.put(arg,argitem);
        }
    }

    /**
     * <p> Read ArgStruct object from the given ObjectInputStream.
     * 
     * @param is the stream to read from.
     * @exception java.io.IOException bad version or stream-read error.
     * @exception java.lang.ClassNotFoundException class is not found by
     *              the runtime environment.
     */
    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
        // Entries are added to the current table without clearing it, and a name already present
        // is replaced by the one read.
        int version = is.readInt();
        if (version != VERSION)
        {
            throw new IOException("Bad version " + this.getClass().getName());
        }
        int count = is.readInt();
        while (count-- > 0)
        {
            String arg = (String) is.readObject();
            ArgItem argitem = new ArgItem(is);
            myargs.put(arg,argitem);
        }
    }

    /**
     * <p> Write this ArgStruct object to the given ObjectOutputStream.
     * 
     * @param os the stream to write to.
     * @exception java.io.IOException disk-write error.
     */
    public void writeObject(ObjectOutputStream os) throws IOException
    {
        // Layout: version, entry count, then for each entry its name object followed by the
        // ArgItem record. Entries follow Hashtable order, not sorted order.
        os.writeInt(VERSION);
        os.writeInt(myargs.size());

        Enumeration e = myargs.keys();
        while (e.hasMoreElements())
        {
            String arg = (String) e.nextElement();
            ArgItem item = (ArgItem) myargs.get(arg);
            os.writeObject(arg);
            item.writeObject(os);
        }
    }

    /**
     * <p>does a sort on an array of strings using the merge sort
     * algorithm.</p>
     */
    private void sortArray(String[] sort, int start, int size)
    {
        // This sorts in place without a second array, and shifting makes the worst case quadratic.
        // Sizes 0 and 1 are already sorted.
        if (size <= 1)
        {
            return;
        }

        // Split array in half, sort the halves recursively, then merge them in place.
        int newStart = start + (size >> 1);
        // For start 0 and size 5, the halves are 0..1 (size 2) and 2..4 (size 3), so an odd
        // element goes to the second half.
        int firstSectionSize = newStart - start;
        int secondSectionSize = (start + size) - newStart;
        sortArray(sort, start, firstSectionSize);
        sortArray(sort, newStart, secondSectionSize);

        while ((firstSectionSize != 0) && (secondSectionSize != 0))
        {
            // cv <= 0 takes the left element first, which keeps equal strings in their original
            // order. Entries must not be null.
            int cv = sort[start].compareTo(sort[newStart]);
            if (cv <= 0)
            {
                ++start;
                --firstSectionSize;
            }
            else
            {
                // The right element is smaller, so the remaining left section shifts one slot
                // right and the element goes in at start. For [2,3 | 1] this gives [1,2,3]. Both
                // start and newStart advance while the left count stays the same.
                String insertValue = sort[newStart];
                ++newStart;
                --secondSectionSize;
                int writeIndex = start;
                start++;
                int writeCount = firstSectionSize;
                while (writeCount-- > 0)
                {
                    String temp = sort[writeIndex];
                    sort[writeIndex] = insertValue;
                    insertValue = temp;
                    ++writeIndex;
                }
                sort[writeIndex] = insertValue;
            }
        }
    }

    /**
     * <p> Place the contents of this ArgStruct into ICS variables. 
     * The AttributeDef for this complex element looks something like:<br>
     * <br>
     * <table border=0 width="600">
     * <tr><td nowrap width="100">arguments</td><td width="500">array 0 struct [name=required string unlimited,description=optional string unlimited,values=optional array 0 struct [value=required string unlimited,description=required string unlimited]]</td></tr>
     * </table>
     * 
     * @param ics the requesting ICS object.
     * @param args the prefix for the ICS variable names.
     * @param excludeFlag passed with list to ComplexAsset.isAttrEnabled.
     * @param list list of fields to include or exclude.
     */
    public void scatter(ICS ics, String args, boolean excludeFlag, FTValList list)
    {
        if (! ComplexAsset.isAttrEnabled(list,excludeFlag,ArgStruct.ARGNAME))
            return;

        // set up user specified values
        args = args + ARGNAME + ":";
        // Variables are named prefix + "Arguments:" + index + ":" + field, so prefix "x" gives
        // xArguments:0:name. Indices follow Hashtable order.
        ics.SetVar(args + "Total",Integer.toString(myargs.size()));
        Enumeration enoom = myargs.keys();
        int i = 0;
        while (enoom.hasMoreElements())
        {
            boolean isRequired = true;
            String arg = (String) enoom.nextElement();
            ArgItem item = (ArgItem) myargs.get(arg);
            String thisargs = args + i + ":";
            ics.SetVar(thisargs + NAMEFIELD,arg);
            ics.SetVar(thisargs + DESCRIPTIONFIELD,item.getDescription());

            String values = thisargs + VALUEFIELD + ":";
            Hashtable ht = item.getArgValues();
            int j = 0;
            if (ht != null)
            {
                Enumeration valenoom2 = ht.keys();
                while (valenoom2.hasMoreElements())
                {
                    String value = (String) valenoom2.nextElement();
                    if (value != null)
                    {
                        // an empty value marks the argument as optional
                        if (value.length() == 0)
                        {
                            isRequired = false;
                            continue;
                        }
                        String desc = (String) ht.get(value);
                        String thisvalues = values + j + ":";
                        ics.SetVar(thisvalues + VALNAMEFIELD,value);
                        ics.SetVar(thisvalues + VALDESCFIELD,desc);
                        j++;
                    }
                }
            }
            // This Total counts only written value rows, so an optional argument's empty marker is
            // left out; gather adds it back from the required flag.
            ics.SetVar(values + "Total",Integer.toString(j));
            ics.SetVar(thisargs + "required",isRequired ? "true" : "false");
            i++;
        }
    }

    /**
     * <p> Fill this ArgStruct from ICS variables.  The
     * AttributeDef for this complex element looks something like:
     * 
     * <table border=0 width="600">
     * <tr><td nowrap width="100">arguments</td><td width="500">array 0 struct [name=required string unlimited,description=optional string unlimited,values=optional array 0 struct [value=required string unlimited,description=required string unlimited]]</td></tr>
     * </table>
     * @param ics the requesting ICS object.
     * @param args the prefix for the ICS variable names.
     * @param excludeFlag passed with list to ComplexAsset.isAttrEnabled.
     * @param list list of fields to include or exclude.
     */
    public void gather(ICS ics, String args, boolean excludeFlag, FTValList list)
    {
        if (! ComplexAsset.isAttrEnabled(list,excludeFlag,ArgStruct.ARGNAME))
            return;

        // The table is cleared first, so a failed parse leaves it empty or holding only the
        // arguments read before the failure.
        clear();
        try
        {
            args = args + ARGNAME + ":";
            // A missing or non-numeric Total throws NumberFormatException, which is caught below
            // and leaves the struct empty.
            int count = Integer.parseInt(ics.GetVar(args + "Total"));
            for (int i = 0; i < count; i++)
            {
                String thisPrefix = args + i + ":";
                String argName = getVar(ics,thisPrefix + NAMEFIELD);
                // Rows with an empty name are skipped, and the remaining rows keep their indices.
                if ((argName == null) || (argName.length() <= 0))
                {
                    continue;
                }
                String argDesc = getVar(ics,thisPrefix + DESCRIPTIONFIELD);

                String values = thisPrefix + VALUEFIELD + ":";
                String tmp = ics.GetVar(values + "Total");
                int vCount = 0;
                // A missing or empty value Total means no values. A non-numeric one ends the whole
                // gather through the catch below.
                if ((tmp != null) && (tmp.length() > 0))
                {
                    vCount = Integer.parseInt(ics.GetVar(values + "Total"));
                }

                String required = ics.GetVar(thisPrefix + "required");
                String[] vals = null;
                String[] descs = null;

                // With no values, a required argument gets a null values table, so isLegalValue is
                // false for every value and getLegalValues returns null. An optional one, marked
                // by required equal to "false" in any letter case, gets the single empty value. A
                // missing required flag counts as required.
                if (vCount == 0)
                {
                    if ((required != null) && required.equalsIgnoreCase("false"))
                    {
                        vals = new String[1];
                        descs = new String[1];
                        vals[0] = EMPTY;
                        descs[0] = EMPTY;
                    }
                    setArgument(argName,argDesc,vals,descs);
                }
                else
                {
                    int valIndex = 0;
                    int neededValSize = vCount;

                    // optional arguments get an extra empty value
                    if ((required != null) && required.equalsIgnoreCase("false"))
                    {
                        // The empty value takes slot 0, matching what scatter drops and marks with
                        // required=false.
                        vals = new String[neededValSize + 1];
                        descs = new String[neededValSize + 1];
                        vals[valIndex] = EMPTY;
                        descs[valIndex] = EMPTY;
                        valIndex++;
                    }
                    else
                    {
                        vals = new String[neededValSize];
                        descs = new String[neededValSize];
                    }
                    for (int j = 0; j < vCount; j++)
                    {
                        String thisvalues = values + j + ":";
                        String valname = getVar(ics,thisvalues + VALNAMEFIELD);
                        // Skipped rows leave null slots at the end of vals, and setArgument drops
                        // those nulls.
                        if ((valname == null) || (valname.length() <= 0))
                        {
                            continue;
                        }
                        vals[valIndex] = getVar(ics,thisvalues + VALNAMEFIELD);
                        descs[valIndex] = getVar(ics,thisvalues + VALDESCFIELD);
                        valIndex++;
                    }
                    setArgument(argName,argDesc,vals,descs);
                }
            }
        }
        catch (NumberFormatException nfe)
        {
        }
    }

    /**
     * <p> Return the value for the given variable name.  If variable name is
     * not found, a '' is returned.
     * 
     * @param let the variable name to lookup.
     * @return the value for the given variable name. 
     */
    private String getVar(ICS ics, String let)
    {
        String rval = ics.GetVar(let);
        // Because of this, gathered names, descriptions and value names are never null, only
        // empty.
        return ((rval == null) ? EMPTY : rval);
    }

    /**
     * <p> Prepare arguments data structure to be 'managed' by the asset
     * framework.  
     * @param ics the requesting ICS object.
     * @param dtname the asset subtype.
     * @param fields the arguments list.
     * @param pubid the requesting publication.
     */
    public static void inspect(ICS ics, String dtname, FTValList fields, String pubid) throws AssetException
    {
        // we handle this struct as a simple string, send back the data
        // structure
        fields.setValString(ARGNAME,
                "editable optional array 0 struct [" + NAMEFIELD + "=required string unlimited," + DESCRIPTIONFIELD
                        + "=optional string unlimited," + VALUEFIELD + "=optional array 0 struct [" + VALNAMEFIELD
                        + "=required string unlimited," + VALDESCFIELD + "=required string unlimited]]");
    }

    /**
     * <p> Build the metadata AttributeDef describing the arguments array of
     * structs, each with name, description and an array of value structs.
     *
     * @param ics the requesting ICS object.
     * @return the AttributeDef for the arguments.
     */
    public static AttributeDef getArgumentsAttributeDef(ICS ics)
    {
        AttributeDef valueDef = new AttributeDefImpl(VALNAMEFIELD, "", AttributeTypeEnum.STRING, true);
        AttributeDef descriptionDef = new AttributeDefImpl(VALDESCFIELD, "", AttributeTypeEnum.STRING, true);
        Map<String, AttributeDef> attMap = new HashMap<String, AttributeDef>();
        attMap.put(VALDESCFIELD, descriptionDef);
        attMap.put(VALNAMEFIELD, valueDef);

        AttributeDef structDef = new AttributeDefImpl("Structure values", AttributeTypeEnum.STRUCT);
        AttributeDefProperties structOneProps = new AttributeDefProperties();
        structOneProps.setDataMap(attMap);
        structDef.setProperties(structOneProps);

        AttributeDefProperties arrayAttProps = new AttributeDefProperties();
        arrayAttProps.setMinElementCount(0);
        arrayAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        arrayAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));
        AttributeDef valuesArrdef = new AttributeDefImpl(VALUEFIELD, "", AttributeTypeEnum.ARRAY, false);
        valuesArrdef.setProperties(arrayAttProps);

        AttributeDef nameDef = new AttributeDefImpl(NAMEFIELD, "", AttributeTypeEnum.STRING, true);
        AttributeDef argdescriptionDef = new AttributeDefImpl(DESCRIPTIONFIELD, "", AttributeTypeEnum.STRING, false);
        Map<String, AttributeDef> argattributeMap = new HashMap<String, AttributeDef>();
        argattributeMap.put(VALUEFIELD, valuesArrdef);
        argattributeMap.put(NAMEFIELD, nameDef);
        argattributeMap.put(DESCRIPTIONFIELD, argdescriptionDef);

        AttributeDef argstructDef = new AttributeDefImpl("Structure Arguments", AttributeTypeEnum.STRUCT);
        AttributeDefProperties argProps = new AttributeDefProperties();
        argProps.setDataMap(argattributeMap);
        argstructDef.setProperties(argProps);

        AttributeDefProperties argAttProps = new AttributeDefProperties();
        argAttProps.setMinElementCount(0);
        argAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        argAttProps.setDataMap(Collections.singletonMap(argstructDef.getName(), argstructDef));
        AttributeDef attdef = new AttributeDefImpl(ARGNAME, "", AttributeTypeEnum.ARRAY, false);
        // Only the outer Arguments definition is flagged as a metadata attribute; the nested
        // definitions are not.
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(argAttProps);
        return attdef;
    }

    // get sorted array of known arguments
    public String[] getLegalArguments()
    {
        // This returns the argument names in ascending String order, and an empty struct gives an
        // empty array.
        String[] rval = new String[myargs.size()];
        Enumeration enoom = myargs.keys();
        int i = 0;
        while (enoom.hasMoreElements())
        {
            rval[i++] = (String) enoom.nextElement();
        }
        sortArray(rval,0,rval.length);
        return rval;
    }

    // return sorted values for a named argument
    public String[] getLegalValues(String argument)
    {
        ArgItem x = (ArgItem) myargs.get(argument);
        if (x == null)
        {
            return null;
        }
        Hashtable ht = x.getArgValues();
        if (ht == null)
        {
            return null;
        }
        // Values come back in ascending order, so an optional argument's empty value is first. The
        // method returns null for an unknown argument or one with no values table.
        String[] rval = new String[ht.size()];
        Enumeration enoom = ht.keys();
        int i = 0;
        while (enoom.hasMoreElements())
        {
            rval[i++] = (String) enoom.nextElement();
        }
        sortArray(rval,0,rval.length);
        return rval;
    }

    /**
     * <p> return true if the given value is a legal value for the named
     * argument.
     * 
     * @param argument the argument to check against.
     * @param value the value to check.
     */
    public boolean isLegalValue(String argument, String value)
    {
        ArgItem x = (ArgItem) myargs.get(argument);
        if (x != null)
        {
            Hashtable ht = x.getArgValues();
            if (ht != null)
            {
                // value must not be null, since Hashtable.containsKey rejects null. The empty
                // string is legal when the argument was stored as optional.
                return ht.containsKey(value);
            }
        }
        return false;
    }

    /**
     * Returns the description of the named argument, or null if it is unknown.
     */
    public String getArgumentDescription(String argument)
    {
        ArgItem argitem = (ArgItem) myargs.get(argument);
        if (argitem != null)
        {
            return argitem.getDescription();
        }
        else
        {
            return null;
        }
    }

    public void clear()
    {
        myargs.clear();
    }

    /**
     * <p> removes the argument from the table with the given name.
     * 
     * @param argument name of argument to remove.
     */
    public void deleteArgument(String argument)
    {
        myargs.remove(argument);
    }

    /**
     * <p> add an argument to the table.  Null entries in legalValues are
     * skipped.
     * 
     * @param argument the key to use for the hastable entry.
     * @param description the description field fot the hastable entry.
     * @param legalValues the values field for the hastable entry.
     * @param legalDescriptions the descriptions of all the values in the legalValues.
     */
    public void setArgument(String argument, String description, String[] legalValues, String[] legalDescriptions)
    {

        if (legalValues == null)
        {
            // A null legalValues stores no values table at all, unlike an empty array, which
            // stores an empty table.
            myargs.put(argument,this.new ArgItem(description,null));
        }
        else
        {
            Hashtable ht = new Hashtable();
            for (int i = 0; i < legalValues.length; i++)
            {
                // legalDescriptions needs an entry, itself non-null, wherever legalValues has a
                // non-null one, since Hashtable rejects null values. A repeated value keeps the
                // last description, and an existing argument of the same name is replaced.
                if (legalValues[i] == null)
                {
                    continue;
                }
                ht.put(legalValues[i],legalDescriptions[i]);
            }
            myargs.put(argument,this.new ArgItem(description,ht));
        }
    }

    /**
     * <p> return the value description for the given argument's value.
     *
     * @param argument the argument to search for.
     * @param value the value for the given argument.
     */
    public String getValueDescription(String argument, String value)
    {
        ArgItem x = (ArgItem) myargs.get(argument);
        // The argument must exist and have a values table, or this throws NullPointerException. An
        // unknown value returns null.
        return (String) x.getArgValues().get(value);
    }

    /**
     * As an inner class, each item holds a reference to its enclosing ArgStruct, and setArgument
     * creates items through this.new.
     */
    public class ArgItem
            implements Serializable
    {
        private static final long serialVersionUID = -8692986125535207119L;

        protected final static int VERSION = 1;

        /** the description for this hashtable item */
        private String description;

        /** the hashtable of values for this hashtable item */
        private Hashtable argvalues;

        /**
         * <p> Contructs a hashtable item from a description, values.
         * 
         * @param description the description for this hashtable entry.
         * @param argvalues the values for this hashtable entry.
         */
        public ArgItem(String description, Hashtable argvalues)
        {
            this.description = description;
            this.argvalues = argvalues;
        }

        /**
         * <p> Constructs a hashtable entry from an object input stream.
         * 
         * @param is the object stream to deserialize.
         * @exception java.io.IOException on a bad stream or version.
         * @exception java.lang.ClassNotFoundException on error deserializing objects.
         */
         public ArgItem(ObjectInputStream is) throws IOException,
                ClassNotFoundException
        {
            int version = is.readInt();
            if (version != VERSION)
                throw new java.io.IOException("Bad version " + this.getClass().getName());
            this.description = (String) is.readObject();
            // This always builds a table, so an item written with null values reads back with an
            // empty one, and getLegalValues then returns an empty array instead of null.
            this.argvalues = new Hashtable();
            int count = is.readInt();
            while (count-- > 0)
            {
                String value = (String) is.readObject();
                String valuedesc = (String) is.readObject();
                this.argvalues.put(value,valuedesc);
            }
        }

        /**
         * <p> Reads a hashtable entry from an input stream.
         * 
         * @param is the object stream to deserialize.
         * @exception java.io.IOException on a bad stream or version.
         * @exception java.lang.ClassNotFoundException on error deserializing objects.
         */
         public void readObject(ObjectInputStream is) throws IOException,
                ClassNotFoundException
        {
            int version = is.readInt();
            if (version != VERSION)
                throw new java.io.IOException("Bad version " + this.getClass().getName());
            this.description = (String) is.readObject();
            // This replaces the current values rather than merging, unlike ArgStruct.readObject.
            this.argvalues = new Hashtable();
            int count = is.readInt();
            while (count-- > 0)
            {
                String value = (String) is.readObject();
                String valuedesc = (String) is.readObject();
                this.argvalues.put(value,valuedesc);
            }
        }

        /**
         * <p> Write this item to the given ObjectOutputStream
         * 
         * @param os the stream to write to.
         * @exception java.io.IOException on a bad stream.
         */
        public void writeObject(ObjectOutputStream os) throws IOException
        {
            os.writeInt(VERSION);
            // Layout: version, description (which may be null), value count, then value and
            // description pairs. A null table is written with count 0.
            os.writeObject(description);
            int size = 0;
            if (argvalues != null)
            {
                size = argvalues.size();
            }
            os.writeInt(size);
            if (size > 0)
            {
                Enumeration e = argvalues.keys();
                while (e.hasMoreElements())
                {
                    String value = (String) e.nextElement();
                    String valuedesc = (String) argvalues.get(value);
                    os.writeObject(value);
                    os.writeObject(valuedesc);
                }
            }
        }

        /**
         * <p> Return the description for this hastable item.
         * @return the description for this hastable item.
         */
        public String getDescription()
        {
            return description;
        }

        /**
         * <p> Return the values for this hastable item.
         * @return the values for this hastable item.
         */
        public Hashtable getArgValues()
        {
            return argvalues;
        }
    }
}
