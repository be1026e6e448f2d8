package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPreviewURLGenerator;
import com.zalralix.xcelerate.interfaces.IPreviewgenManager;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * PreviewgenManager is an object that manages preview generators.
 * Maintains a table that contains names of preview generators
 * and names of their corresponding java classes. Can instantiate
 * a generator by a name.
 *
 * <p>Description of table columns name and "Description" are
 * self-explanatory. Column "classname" contains fully-qualified
 * name of a class that implements underlying generator object.
 * This class must implement <tt>IPreviewURLGenerator</tt> interface
 * and must have public constructor of this form:
 * <p>public constructor(ICS ics,FTValList args);
 * where ics is an ICS interface pointer with site bound to it
 * and args is a list of variables that are in some way consistent
 * with 'inputargs' column of a table.
 *
 */
public class PreviewgenManager extends BaseTable implements IPreviewgenManager {
	
	//
	// Name of previewgen key field in 'Previewgen' table
	//
	private static final String previewgenKeyField = "name";

	//
	// Name of previewgen description field in 'Previewgen' table
	//
	private static final String previewgenDescField = "description";

	// 
	// Name of classname field in 'Previewgen' table
	//
	private static final String previewgenClass="classname";
	// 
	// Name of input arguments field in 'Previewgen' table
	//
	private static final String previewgenArgs="inputargs";
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Welcome to our lovely constructors
	//
	///////////////////////////////////////////////////////////////////////////
	
	//
	// Creates a PreviewgenManager for the site associated with a given ICS object
	//
	public PreviewgenManager(ICS ics) {
		// Binds this manager to the "Previewgen" table; every query below uses getTableName()
		// rather than the literal.
		super(ics,"Previewgen");
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// PreviewgenManager interface implementation
	//
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Return a sorted list of all available previewgens
	 * @return IList containing rows of Previewgen data sorted by name in the ascending order
	 * @exception AssetException on failure
	 */
	public IList findGenerators() throws AssetException {
		// Rows come back ordered by the name column, so callers can list generators without
		// sorting again.
		String query="SELECT * FROM "+getTableName()+" ORDER BY "+previewgenKeyField+" ASC";
		return querySQL(query);
	}

	/**
	 * Loads the previewgen with a given name
	 * @param previewKey is the name of the previewgen
	 * @return IPreviewURLGenerator object which can generate preview URL's,
	 *         or null if there is no such previewgen or it has no class name
	 * @exception AssetException on failure
	 */
	public IPreviewURLGenerator loadGenerator(String previewKey) throws AssetException {
		// The name goes through quoteSQLString and is not a statement parameter.
		String query="SELECT * FROM "+getTableName()+" WHERE "+previewgenKeyField+"="+quoteSQLString(previewKey);
		IList iList=querySQL(query);

		// An unknown name gives null, not an exception, so callers must check for null.
		if ( ! iList.hasData() ) {//no previewgen with this name
			return null;
		}

		String className=null;
		String inputArgs=null;
		try {
			//
			// Retrieve class name and arguments from Previewgen table
			//
			className=iList.getValue(previewgenClass);
			// A row with a null or empty classname also gives null rather than an error.
			if ( className==null || className.length()==0 ) {
				return null;
			}
			inputArgs=iList.getValue(previewgenArgs);
			// A missing inputargs value becomes "", so the generator always gets a non-null list,
			// which may be empty.
			if ( inputArgs==null ) {
				inputArgs="";
			}
			
			//
			// Create a previewgen instance
			//
			FTValList inputArgsList=new FTValList();
			// Fills inputArgsList from the stored inputargs string.
			Utilities.getParams(inputArgs,inputArgsList,true); //initialize from a string
			Class construct_class=Class.forName(className);
			Class params[]=new Class[2];
			params[0]=ICS.class;
			params[1]=FTValList.class;

			// Only a public constructor whose parameters are exactly (ICS, FTValList), in that
			// order, is found here.
			Constructor ctr=construct_class.getConstructor(params); //get the ctr
			if (ctr==null) {
				throw new InstantiationException("Class '"+className+"' doesn't have xxx(ICS,FTValList) constructor");
			}
			
			//
			// Populate the argument array
			//
			Object args[]=new Object[2];
			// The generator receives this manager's ICS, so it works against the same site.
			args[0]=getICS();
			args[1]=inputArgsList;

			//
			// Construct the generator and make sure it has the right type
			//
			Object generator=ctr.newInstance( args );
			// The object is already built when its type is checked, so its constructor has run
			// even if it is then rejected.
			if ( !(generator instanceof IPreviewURLGenerator) ) {
				throw new InstantiationException("Class '"+className+"' doesn't implement IPreviewURLGenerator");
			}
			return (IPreviewURLGenerator) generator;

		} catch (NoSuchFieldException nse) {
			nse.printStackTrace();
			// Every failure path sets an errno on the ICS before throwing, so callers can read the
			// code as well as catch the exception.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(nse.getMessage(),false);
		} //
		// All the exceptions from Class, Class.Constructor, Instantiation,...
		//
		catch (ClassNotFoundException cnf) {
			cnf.printStackTrace();
			getICS().SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
			throw new AssetException("Class '"+className
										+"' not found! "
										+cnf.getMessage(),false);
		} catch (NoSuchMethodException nsm) {
			nsm.printStackTrace();
			getICS().SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
			throw new AssetException("Constructor for class '"+className
										+"' not found! "
										+nsm.getMessage(),false);
		} catch (InstantiationException inst) {
			inst.printStackTrace();
			getICS().SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
			throw new AssetException("Instantiation exception for class '"+className
									+"'! "+inst.getMessage(),false);
		} catch (IllegalAccessException illacc) {
			illacc.printStackTrace();
			getICS().SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
			throw new AssetException("Class "+className
									+" doesn't have a public constructor of the form xxx(ICS)! "
									+illacc.getMessage(),false);

		} catch (InvocationTargetException ite) {
			// Prints the trace of the exception thrown inside the generator's constructor, not of
			// the reflection wrapper.
			ite.getTargetException().printStackTrace();
			getICS().SetErrno(XcelErrorCode.CLASS_NOT_FOUND);
			throw new AssetException("Can't construct '"+className+"'! "
									+ite.getMessage(),false);
		}
	}
}
