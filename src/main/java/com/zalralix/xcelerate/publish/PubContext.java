package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class PubContext
 * ----------------
 * Defines rendering parameter values needed to perform rendering of one or more pages for publishing.
 *
 */
public class PubContext extends AbstractObject 
{

	private static final long serialVersionUID = -5233686643137495906L;
    // storage name
	private static final String STORAGE_NAME = "PubContext";

	public static final String TARGET = "cs_target";
	public static final String FACTORS  = "cs_factors";	
	public static final String CS_SESSIONID = "cs_sessionid";
	public static final String DEPTH = "depth";
	
	/**
	 * Order matters: mapInFactors copies these in turn and a later entry overwrites an earlier one
	 * of the same name, so cs_sessionid wins over a factor with that name.
	 */
	private static final String[] fieldList = {TARGET,FACTORS,CS_SESSIONID} ;
	
	/**
	 * Loaded once per instance by getFactor; later changes to the target are not seen.
	 */
	private FTValList factors = null;
	
	/*
	 * Default constructor
	 */
	public PubContext() 
	{
		super(STORAGE_NAME);
	}
	
	// Create a new Object and return it
	public static PubContext Create(ICS ics) 
	{
		// The ics argument is not used.
		return new PubContext ();
	}
	
	// Deinstall the table and all objects associated.
	public static int Deinstall(ICS ics) 
	{
		return AbstractObject.Deinstall ( ics, STORAGE_NAME );
	}

	// List the objects matching the given arguments
	public static IList List(ICS ics, FTValList aArgument, String sOrder)
	{
		return AbstractObject.List ( ics, aArgument, sOrder, STORAGE_NAME);
	}

	// Load an object from database
	public static PubContext Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock) 
	{
		PubContext result = new PubContext ();
		// A nonzero status from Read means the load failed, so callers must check for null.
		if (result.Read(ics, lObjectId, iObjectVersion, bLock) != 0)
			result = null;
		return result;	
	}
	
	// Load an object from database
	public static PubContext Load(ICS ics, FTValList list) 
	{
		PubContext result = new PubContext ();
		if(result.Read(ics, list) != 0)
			result = null;
		return result;	
	}
	
	/**
	 * get the factor
	 * @param ics ICS context
	 * @param name name of the factor
	 * @return match value for a name
	 */
	public String getFactor(ICS ics, String name)
	{
		if(factors == null)
			factors = loadFactors(ics);
		return factors.getValString(name);
	}
	
	/**
	 * Install "objectType" table
	 * @param ics ICS context
	 * @param schema schema to use for the table
	 * @param uploadDir upload dir
	 * @param aclList acl list
	 * @param bTrack track
	 * @return status
	 */
	public static int Install ( ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack )
	{
		// constraint kinds: 3 unique not null, 2 not null, 1 null
		Vector cc_Unique_NotNull = new Vector ( 2 );
		cc_Unique_NotNull.addElement ( new ColumnConstraint ( ics, 3 ) );

		Vector cc_NotNull = new Vector ( 2 );
		cc_NotNull.addElement ( new ColumnConstraint ( ics, 2 ) );

		Vector cc_Null = new Vector ( 2 );
		cc_Null.addElement ( new ColumnConstraint ( ics, 1 ) );

		// A null schema starts a new vector; otherwise the caller's vector has these columns
		// appended to it.
		if(schema == null)
		{
			schema = new Vector(2);
		}
		schema.addElement ( new ColumnDefinition ( ics, TARGET, Types.BIGINT, null, null, cc_NotNull) );
		schema.addElement ( new ColumnDefinition ( ics, CS_SESSIONID, Types.BIGINT, null, null, cc_NotNull) );
		schema.addElement ( new ColumnDefinition ( ics, FACTORS, Types.VARCHAR, new Integer(255), null, cc_Null) );

		int status = 0; // success

		status = AbstractObject.Install ( ics, schema, uploadDir, aclList, bTrack, "PubContext" );
		return status;
	}

	/**
	 * load all the factors
	 * @param ics ICS context
	 * @return all the factors for a context
	 */
	public FTValList loadFactors(ICS ics)
	{
		FTValList factors = new FTValList();
		try
		{
			IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);
			IPubTarget pubtgt = pubtgtmgr.loadID(Get(TARGET));
			// An unknown target returns an empty list, without even this object's own fields.
			if(pubtgt == null) return factors;
			factors.setValString("name",pubtgt.getName());
			factors.setValString("description",pubtgt.getDescription());
			factors.setValString("type",pubtgt.getType());
			factors.setValString("dest",pubtgt.getTarget());
					
			// Convert factors string to FTValList
			String pubtgtfactors = pubtgt.getFactors();
			FTValList userFactors = Utilities.getParams(pubtgtfactors);
					
			// Add each factor to the set:
			Enumeration e = userFactors.keys();
			while(e.hasMoreElements())
			{
				String name = (String)e.nextElement();
				factors.setValString(name,userFactors.getValString(name));
			}
					
			// Applied last, so this object's fields and cs_factors entries override target factors
			// with the same name.
			mapInFactors(ics,factors,fieldList,FACTORS,this);
		}
		catch(AssetException ex)
		{
			// On failure the error is logged and the factors gathered so far are returned.
			ics.LogMsg("PubContext:loadFactors"+ex.getMessage());
		}

		return factors;
	}
	
	private void mapInFactors(ICS ics,FTValList factors,String[] fields,String factorFieldName,IAbstractObject obj)
	{
 
		for(int i=0;i<fields.length;i++)
		{
			String name = fields[i];
			// The factors column holds a parameter string that is expanded into separate entries;
			// other fields are copied under their column name.
			if(name.equals(factorFieldName))
			{
				FTValList userFactors = Utilities.getParams(obj.Get(name));
				Enumeration e = userFactors.keys();
				while(e.hasMoreElements())
				{
					String userName = (String)e.nextElement();
					factors.setValString(userName,userFactors.getValString(userName));
				}
			}
			else
			{
				factors.setValString(name,obj.Get(name));
			}

		}
	}
}
