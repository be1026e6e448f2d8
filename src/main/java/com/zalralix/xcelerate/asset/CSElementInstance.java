package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.ICSElementInstance;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * CSElementInstance extends ComplexAsset and implements <code>ICSElementInstance</code>.
 * The class exposes the fields of the complexasset as well as the fields of the elementcatalog.
 */
public class CSElementInstance extends ComplexAsset implements ICSElementInstance
{
    private static final long serialVersionUID = -5803309044214841774L;

    private ArgStruct argStruct = new ArgStruct();

    private CompositionValues cvals = new CompositionValues();

    private MapValues mapValues = new MapValues();

    private IElementCatalogEntry element = new ElementCatalogEntry();

    /**
     * Set to true by gather or setRootelement. It is never reset to false here and is not part of
     * the serialized data.
     */
    private boolean useExistingEC = false;

    private static final String useExistingField = "useExistingElementCatalog";

    public static final String COLON = ":";

    protected static final int VERSION = 2;

    private static final String ROOTELEMENT = "rootelement";
    
    private static final String DESCRIPTION = "description";
     
    private static final int MAX_RESDETAILS = 85;
    
    private FTValList columnList = null;

    /**
     * Instantiate an object of type <code>type</code>. Initializes internal data structures.
     *
     */
    public CSElementInstance(ICS ics, String type) 
    {
        this(ics, type, null);
    }

    /**
     * Instantiate an existing object and read its contents from the database.
     *
     * @param ics      ICS object.
     * @param type     Object's ICS asset type.
     * @param id       Object's ID.
     */
    public CSElementInstance(ICS ics, String type, Long id)
    {
        super(ics, type, id);
  }

    /**
     * Extend the base-class's behavior. As per interface <code>Serializable</code>, write out the
     * object's properties to stream x.
     *
     * @param x Serialized stream to write to.
     * @throws IOException  Forwarded when stream write operation fails.
     */
    public void serializeMe(ObjectOutputStream x) throws IOException
    {
        super.serializeMe(x);

        // These two false flags mark the stream as new-style, so deSerializeMe skips the legacy
        // inline fields and reads the version number that follows.
        x.writeObject(new Boolean(false)); // formelly element
        x.writeObject(new Boolean(false)); // formerly elementArgs
        x.writeInt(VERSION);

        // The order cvals, element, argStruct, mapValues must match the read order in
        // deSerializeMe for version 2.
        cvals.writeObject(x);
        element.writeObject(x);
        argStruct.writeObject(x);
        mapValues.writeObject(x);
    }

    /**
     * Extend the base-class' behavior. As per interface <code>Serializable</code>, read in the
     * object's properties from stream x.
     *
     * @param x Serialized stream to read from.
     * @throws Exception  Forwarded when stream read operation fails.
     */
    public void deSerializeMe(ObjectInputStream x) throws Exception
    {
        // Stream layout after the base data: element flag, element-args flag, then a version block
        // only when neither flag was true. Streams written by serializeMe always take the version
        // path.
        super.deSerializeMe(x);

        String elementname;
        String urlFileData;
        String urlfile;
        String urlfolder;
        boolean bOldStyle = false;

        Boolean bElemObject = (Boolean) x.readObject();
        boolean bElem = bElemObject.booleanValue();
        // Legacy layout: when the flag is true and the name is non-null, six more strings follow
        // (description, two resource details, file data, file, folder). A null name ends the
        // element part.
        if (bElem)
        {
            bOldStyle = true;
            elementname = (String) x.readObject();
            if (elementname != null)
            {
                element.setElementname(elementname);
                element.setDescription((String) x.readObject());
                element.setResDetails1((String) x.readObject());
                element.setResDetails2((String) x.readObject());
                urlFileData = (String) x.readObject();
                element.setUrlFileData(urlFileData);
                urlfile = (String) x.readObject();
                urlfolder = (String) x.readObject();
                // The URL spec is the folder followed directly by the file name, with no separator
                // added; for example "dir/" and "page.xml" give "dir/page.xml".
                element.setUrlSpec(urlfolder + urlfile);

            }
        }
        Boolean bElemArgsObject = (Boolean) x.readObject(); // never set by this class
        boolean bElemArgs = bElemArgsObject.booleanValue();
        if (bElemArgs)
        {
            bOldStyle = true;
            FTValList argument_list = (FTValList) x.readObject();
 
            String argvalue;
            int i = 0;
            // Each legacy argument becomes an entry whose description is its own name and whose
            // only legal value and value description are both the stored string value.
            for (final Enumeration enoom = argument_list.keys(); enoom.hasMoreElements();)
            {
                argvalue = ((String) enoom.nextElement());
                final String[] argValues = new String[1];
                argValues[0] = argument_list.getValString(argvalue);
                i++;
                argStruct.setArgument(argvalue, argvalue, argValues, argValues);
            }


        }

        if (!bOldStyle) // if not oldstyle
        {
            // A missing or unreadable int leaves the version at 0. The member objects then keep
            // their initial values.
            int version = 0;
            try
            {
                version = x.readInt();
            } catch (Exception e)
            {
            }
            if (version != 0)
            {
                // Only versions 1 and 2 are understood; any other non-zero value aborts the read.
                if (version < 1 || version > VERSION)
                    throw new IOException("Bad version "
                                    + this.getClass().getName());
                
                cvals = new CompositionValues(x);
                element = new ElementCatalogEntry(x); // constructor with deserialize is used
                argStruct = new ArgStruct(x);
                // Version 1 streams carry no map values, so any keys already held are cleared.
                if (version > 1)
                {
                    mapValues = new MapValues(x);
                }
                else
                {
                    mapValues.clearKeys();
                }

            }
        } // end of if not oldstyle
    }

    public void gather(ICS ics, String prefix, boolean isOccasion, 
                    FTValList staticFields)
    {
        super.gather(ics, prefix, isOccasion, staticFields);

        // Member fields are read as "<prefix>:<name>", for example "ed:useExistingElementCatalog".
        // A null prefix means bare names.
        if (prefix != null)
        {
            prefix += COLON;
        } else
        {
            prefix = "";
        }



        cvals.gather(ics, prefix, isOccasion, staticFields);

        String s = ics.GetVar(prefix + useExistingField);
        // This only turns the flag on. A missing or non-"true" variable keeps the current value.
        if (s != null && s.equalsIgnoreCase("true"))
        {
            useExistingEC = true;
        }

        String elementName = this.Get(ROOTELEMENT);   
   
        if (elementName != null)
        {
            // If the replacement returns null, the name read from the asset is used unchanged.
            StringBuffer tmpName = TemplateManager.replaceSpaceWithUnderscore(elementName);
            if(tmpName != null) 
                elementName = tmpName.toString(); 
            
            // This must come before element.gather, because setRootelement may replace the entry,
            // and the request values must go into the replacement.
            setRootelement(ics, elementName);
            element.gather(ics, prefix, isOccasion, staticFields);
            // Links the catalog entry to this asset's id after gathering.
            element.setReferringId("eid", this.getAssetID());
        }
        argStruct.gather(ics, prefix, isOccasion, staticFields);
        mapValues.gather(ics, prefix, isOccasion, staticFields);
    }

    public void scatter(ICS ics, String prefix, boolean isOccasion, 
                    FTValList staticFields)
    {
        super.scatter(ics, prefix, isOccasion, staticFields);

        if (prefix != null)
        {
            prefix += COLON;
        } else
        {
            prefix = "";
        }
        // Written as "true"/"false" under the same prefixed name that gather reads back.
        ics.SetVar(prefix + useExistingField, useExistingEC ? "true" : "false");

        cvals.scatter(ics, prefix, isOccasion, staticFields);
        element.scatter(ics, prefix, isOccasion, staticFields);
 
        argStruct.scatter(ics, prefix, isOccasion, staticFields);
        mapValues.scatter(ics, prefix, isOccasion, staticFields);
    }

    /**
     * Tell whether this element instance uses an existing element catalog entry.
     *
     * @return True if an existing element catalog entry is used
     */
    public boolean useExistingElementCatalog()
    {
        return useExistingEC;
    }

    /**
     * Produce an empty argument list.
     *
     * @return Argument list.
     */
    public IArgumentList createArgList()
    {
        return (cvals.createArgList());
    }

    /**
     * Update the composition associated with the element instance. The composition consists of a
     * slot, a site and a context.
     *
     * @param slotname  Name of the slot for which the composition is to be updated.
     * @param site      The site the composition belongs to.
     * @param context   The context the composition belongs to.
     * @param assettype Insert this selected asset's type.
     * @param assetid   Insert this selected asset's ID.
     * @param tname     Name of the template.
     * @param theme     Name of the theme.
     * @param args      Template arguments.
     */
    public void setCompositionEntry(String slotname, String site, String context, String assettype,
                    String assetid, String tname, String theme, IArgumentList args)
    {
        cvals.setCompositionEntry(slotname, site, context, assettype, assetid, tname, theme, args);
    }

    /**
     * Get a list of names of slots in the composed element.
     *
     * @return names of the slots.
     */
    public String[] getSlotNames()
    {
        return cvals.getSlotNames();
    }

    /**
     * Get a list of all <site,context> pairs defined for this slot.
     *
     * @param slotname  Name of the slot object.
     *
     * @return IList of site and context pairs
     */
    public IList getSitesContexts(String slotname)
    {
        return cvals.getSitesContexts(slotname);
    }

    /**
     * Get a composed element's assettype.
     *
     * @param slotname  Name of the slot.
     * @param site      The site the composition belongs to.
     * @param context   The context the composition belongs to.
     *
     * @return the assettype
     */
    public String getAssetType(String slotname, String site, String context)
    {
        return (cvals.getAssetType(slotname, site, context));
    }

    /**
     * Get a composed element's assetid.
     *
     * @param slotname  Name of the slot.
     * @param site      The site the composition belongs to.
     * @param context   The context the composition belongs to.
     *
     * @return assetid.
     */
    public String getAssetID(String slotname, String site, String context)
    {
        return cvals.getAssetID(slotname, site, context);
    }

    /**
     * Get the name of the template for the scope specified.
     *
     * @param slotname  Name of the slot.
     * @param site      The site the composition belongs to.
     * @param context   The context the composition belongs to.
     *
     * @return Name of the template.
     */
    public String getTName(String slotname, String site, String context)
    {
        return cvals.getTName(slotname, site, context);
    }

    /**
     * Get the name of the theme for the scope specified.
     *
     * @param slotname  Name of the slot.
     * @param site      The site the composition belongs to.
     * @param context   The context the composition belongs to.
     *
     * @return Name of the theme.
     */
    public String getTheme(String slotname, String site, String context)
    {
        return cvals.getTheme(slotname, site, context);
    }

    /**
     * Get the template's arguments for the scope specified.
     *
     * @param slotname  Name of the slot.
     * @param site      The site the composition belongs to.
     * @param context   The context the composition belongs to.
     *
     * @return Argument list as previously supplied.
     */
    public IArgumentList getTArgs(String slotname, String site, String context)
    {
        return (cvals.getTArgs(slotname, site, context));
    }

    /** Remove all compositions */
    public void clearComposition()
    {
        cvals.clearComposition();
    }

    /**
     * Remove a named slot's composition for the given scope.
     *
     * @param slotname  Name of the slot.
     * @param site      The site the composition belongs to.
     * @param context   The context the composition belongs to.
     */
    public void deleteComposition(String slotname, String site, String context)
    {
        cvals.deleteComposition(slotname, site, context);
    }

    /**
     * Remove a named slot's composition for the given site and contexts.
     *
     * @param slotname          Name of the slot.
     * @param site              The site the composition belongs to.
     * @param currentContext    The current context.
     * @param specifiedContext  The specified context.
     */
    public void deleteComposition(String slotname, String site, String currentContext, String specifiedContext)
    {
        cvals.deleteComposition(slotname, site, currentContext, specifiedContext);
    }
    
    public CompositionValues getCompValues()
    {
        return cvals;
    }
    
    public void setCompValues(CompositionValues compValues)
    {
        cvals = compValues;
    }
    
    public MapValues getMapValues()
    {
        return mapValues;
    }
    
    public void setMapValues(MapValues values)
    {
        mapValues = values;
    }
    
    public void setKey(Long scopeId, String key, String type, String value)
    {
        mapValues.setKey(scopeId, key, type, value);
    }
    
    public String getKeyType(Long scopeId, String key)
    {
        return mapValues.getType(scopeId, key);
    }
    
    public String getKeyValue(Long scopeId, String key)
    {
        return mapValues.getValue(scopeId, key);
    }
    
    public void clearKeys()
    {
        mapValues.clearKeys();
    }
    
    public IList getAllKeys()
    {
        return(mapValues.getAll());
    }
    
    /**
     * Stores the root element name on the asset. The catalog entry is reloaded only when the name
     * differs, ignoring case, from the current entry's name, which must therefore be non-null.
     */
    public void setRootelement(ICS ics, String rootelement) 
    {
        try
        {
            Set(ROOTELEMENT, rootelement);
            if (!element.getElementname().equalsIgnoreCase(rootelement))
            {
                ElementCatalogTable elementCatalogTable = new ElementCatalogTable(ics);
                element = elementCatalogTable.getEntry(rootelement);
                // A non-empty URL spec means the catalog already has this element, so the existing
                // entry is marked as in use.
                if (element.getUrlSpec().length() > 0)
                    useExistingEC = true;
            }
        } catch (AssetException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Resolve a field's value. The request is forwarded to the base class first; if it yields
     * no value, the element catalog entry is asked.
     *
     * @param name Name of the field to retrieve.
     *
     * @return The field's value, or <code>null</code> if neither source has it.
     */
    public String get(String name)
    {
        String result = null;

        // Base-class fields take precedence. The catalog entry is asked only when the base class
        // returns null.
        if ((result = super.get(name)) == null)
        {
            result = element.get(name);
        }
        return result;
    }

    /**
     * Set a field's value. Fields of the element catalog entry are set there, all others are
     * passed to the base class.
     *
     * @param fieldName     a <code>String</code> value
     * @param value         the new value
     */
    public void set(String fieldName, String value)     
    {
         // Names the catalog entry reports as its own attributes never reach the base class.
         if (element.isAttribute(fieldName)) {
             element.set(fieldName, value);
        } else {
             super.set(fieldName, value);
        }
    }

    /**
     * Get the argument structure.
     *
     * @return ArgStruct
     */
    public ArgStruct getArgs()
    {
        return argStruct;
    }

    /**
     * Set the argument structure.
     *
     * @param args new argument structure
     */
    public void setArgs(ArgStruct args)
    {
        argStruct = args;
    }

    /**
     * Get the underlying element catalog object.
     *
     * @return Element object
     */
      public IElementCatalogEntry getElementEntry()
    {
        return element;
    }

    /**
     * Set the element catalog object
     * @param elem new Element catalog object
     */
    public void setElementEntry(IElementCatalogEntry elem)
    {
        element = elem;
    }

    /**
     * Initialize this object from another element instance.
     */
    public void copyFrom(ICS ics, String assetType, String newName, String subid, ComplexAsset obj, IReplicate rep)
                    throws AssetException
    {
        super.copyFrom(ics, assetType, newName, subid, obj, rep);
        // The new element name is derived from the copied asset's name. The source must be a
        // CSElementInstance.
        StringBuffer tmpName = TemplateManager.replaceSpaceWithUnderscore(this.Get("name"));        
        String newelementname = tmpName.toString();        
        // This runs first so that the description, resource details and URL fields below are
        // written into the entry looked up for the new name.
        setRootelement(ics, newelementname);
        IElementCatalogEntry srcec = ((CSElementInstance) obj).getElementEntry();
        element.setElementname(newelementname);
        element.setDescription(srcec.getDescription());
        element.setResDetails1(srcec.getResDetails1());
        element.setResDetails2(srcec.getResDetails2());
        String srcurlSpec = srcec.getUrlSpec();
        // File data and URL spec are copied only when the source has a non-empty URL spec.
        // Otherwise the entry keeps whatever the lookup gave.
        if (srcurlSpec != null && srcurlSpec.length() > 0)
        {
            element.setUrlFileData(srcec.getUrlFileData());
            // Only the part from the last dot is kept. For example, "Old_Page.jsp" with the new
            // name "New_Page" gives "New_Page.jsp", and "a.b.xml" keeps ".xml". Without a dot, the
            // spec is just the new name.
            int index = srcurlSpec.lastIndexOf(".");
            String extension = "";
            if (index != -1)
            {
                extension = srcurlSpec.substring(index);
            }
            element.setUrlSpec(newelementname + extension);
        }
    }

    public void copyFixAssetData(ICS ics, ComplexAsset obj, IReplicate rep)
                    throws AssetException
    {
        super.copyFixAssetData(ics, obj, rep);

        cvals.copyFixAssetData(ics, obj, rep);
        // The map values are fixed against the source instance's map values, so obj must be a
        // CSElementInstance.
        mapValues.copyFixAssetData(ics, ((CSElementInstance)obj).mapValues, rep);
        
        String assetid = getAssetID();
        // After the copy, the catalog entry is pointed at this asset's id when one exists.
        if (assetid != null) {            
            element.setReferringId("eid", assetid);
        }
    }

    public boolean shareFixAssetData(ICS ics, IReplicate rep) throws AssetException
    {
        boolean changed = super.shareFixAssetData(ics, rep);

        // The map-value result does not count toward the returned flag. Only the base class and
        // the composition values decide it.
        mapValues.shareFixAssetData(ics, rep);
        if (cvals.shareFixAssetData(ics,rep))
            changed = true;
        return changed;
    }

    /**
     * Update the composition values with the site names.
     *
     * @param ics  ICS object.
     */
    void adjustForPubnames(ICS ics)
    {
        // Passes this asset's site names to the composition values.
        cvals.adjustForPubnames(getSiteNames(ics));
    }

    /**
     * Get the list of legal arguments.
     *
     * @return a String[]
     */
    public String[] getLegalArguments()
    {
        return argStruct.getLegalArguments();
    }

    /**
     * Get the possible values for a selected argument.
     *
     * @param argument  Get the legal values for this argument.
     *
     * @return a String[]
     */
    public String[] getLegalValues(String argument)
    {
        return argStruct.getLegalValues(argument);
    }

    /**
     * Get the description for an argument.
     *
     * @param argument  Get the description of this argument.
     *
     * @return  Description associated with the given argument.
     */
    public String getArgumentDescription(String argument)
    {
        return argStruct.getArgumentDescription(argument);
    }

    /** Clear all arguments of the list.       */
    public void clear()
    {
        argStruct.clear();
    }

    /**
     * Delete an argument from the list.
     *
     * @param argument  Name of the argument to delete.
     */
    public void deleteArgument(String argument)
    {
        argStruct.deleteArgument(argument);
    }

    /**
     * Insert or update a new argument-value entry.
     *
     * @param argument      Name of this argument.
     * @param description   Free-form description text describing this argument.
     * @param arr_values    List of valid values this argument can have.
     * @param arr_descr     List of descriptions for the values of this argument.
     */
    public void setArgument(String argument, String description, String[] arr_values,
                    String[] arr_descr)
    {
        argStruct.setArgument(argument, description, arr_values, arr_descr);
    }

    /**
     * Get the description of a value of a given argument.
     *
     * @param argument  Name of the argument whose value is being treated.
     * @param value     Value name whose description is to be retrieved.
     *
     * @return  the description text for the given argument, value pair.
     */
    public String getValueDescription(String argument, String value)
    {
        return argStruct.getValueDescription(argument, value);
    }

    /**
     * Determine whether the value is legal for the given argument.
     *
     * @param argument  Name of the argument to treat.
     * @param value     Value to check.
     *
     * @return <code>true</code> if value is a valid value for this argument; otherwise <code>false</code>.
     */
    public boolean isLegalValue(String argument, String value)
    {
        return argStruct.isLegalValue(argument, value);
    }

}
