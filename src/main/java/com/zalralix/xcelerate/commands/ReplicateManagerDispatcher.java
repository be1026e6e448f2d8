package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.IReplicateManager;
import com.zalralix.xcelerate.interfaces.ReplicateManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Provides the interface to the Replicate Manager to the web page level of
 * the application.
 * The ReplicateManager allows for various functions needed to setup and perform
 * a site replication.
 */
public class ReplicateManagerDispatcher extends BaseDispatcher
{
	// Strings used to identify ICS elements to be passed to commands.
    protected static final String SRCPUBID = "SRCPUBID";
    protected static final String NEWPUBID = "NEWPUBID";
    protected static final String SRCPREFIX = "SRCPREFIX";
    protected static final String NEWPREFIX = "NEWPREFIX";
    protected static final String ID = "ID";
    
    public ReplicateManagerDispatcher()
	{
    	super();
	}

	/**
	 * Standard Constructor, instantiates the dispatcher with
	 * the given ics context and arguments to an ics element.
	 * @param ics current ICS context
	 * @param argList passed arguments from the ics web page
	 */
    public ReplicateManagerDispatcher(ICS ics, FTValList argList)
    {
    	super(ics, argList);
   	}
   	
	/**
	 * Provides the installation interface to the ics web page.
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
	public static String Install(ICS ics, FTValList argList)
	{
		// Every command here returns null, so results and failures reach the page only through ICS
		// variables, objects and errno. The dispatcher is built outside the try so that the catch
		// can hand the exception to it.
		ReplicateManagerDispatcher dispatcher = new ReplicateManagerDispatcher(ics,argList);
		try
		{
			IReplicateManager repmgr = ReplicateManagerFactory.make(ics);
			repmgr.install();
			// Errno is cleared only when install returns normally. On an exception the catch runs
			// instead and this line is skipped.
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Install");
		}
		return null;
	}

	/**
	 * Deletes the installation for the ics web page
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
	public static String Deinstall(ICS ics, FTValList argList)
	{
		ReplicateManagerDispatcher dispatcher = new ReplicateManagerDispatcher(ics,argList);
		try
		{
			IReplicateManager repmgr = ReplicateManagerFactory.make(ics);
			repmgr.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"DeInstall");
		}
		return null;
	}

	/**
	 * Replicate management creation interface
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
	public static String Create(ICS ics, FTValList argList)
	{
		ReplicateManagerDispatcher dispatcher = new ReplicateManagerDispatcher(ics,argList);
		try
		{
			IReplicateManager repmgr = ReplicateManagerFactory.make(ics);
			// Java evaluates arguments left to right, so OBJVARNAME and then the four publication
			// values are read before create runs. SRCPREFIX is the only one read as optional.
			ics.SetObj( dispatcher.getRequiredString( "OBJVARNAME" ),
						repmgr.create( dispatcher.getRequiredString(SRCPUBID),
									   dispatcher.getRequiredString(NEWPUBID),
									   dispatcher.getOptionalString(SRCPREFIX),
									   dispatcher.getRequiredString(NEWPREFIX)));									  
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Create");
		}
		return null;
	}

	/**
	 * Replicate management load function
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
    public static String Load(ICS ics, FTValList argList)
	{
		ReplicateManagerDispatcher dispatcher = new ReplicateManagerDispatcher(ics,argList);
		try
		{
			IReplicateManager repmgr = ReplicateManagerFactory.make(ics);
			// When ID is present the lookup uses the id alone and SRCPUBID and NEWPUBID are not
			// read. Without it, both publication ids are needed.
			String id = dispatcher.getOptionalString(ID);
			// This is read before any lookup, so the result name is fetched even when no replicate
			// is found.
			String objName = dispatcher.getRequiredString("OBJVARNAME");
			IReplicate rep = null;
			if (id != null)
			{
				rep = repmgr.loadID(id);
				if (rep == null)
				{
					// Errno is set before the throw so the code is in place when the catch hands
					// the exception on. ClearErrno below is skipped on this path.
					ics.SetErrno(XcelErrorCode.INVALID_ID);
					throw new AssetException("No Replicate object with id:"+id);
				}
			}
			else
			{
				rep = repmgr.loadPubIds(dispatcher.getRequiredString(SRCPUBID),
										dispatcher.getRequiredString(NEWPUBID));
				if (rep == null)
				{
					ics.SetErrno(XcelErrorCode.INVALID_ID);
					throw new AssetException("No Replicate with srcpubid:"+
										dispatcher.getRequiredString(SRCPUBID)+
										" and newpubid"+
										dispatcher.getRequiredString(NEWPUBID));
				}
			}					
			ics.SetObj(objName,rep);
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Load");
		}
		return null;
	}

	/**
	 * Replicate deletion interface.
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
    public static String Delete(ICS ics, FTValList argList)
	{
		ReplicateManagerDispatcher dispatcher = new ReplicateManagerDispatcher(ics,argList);
		try
		{
			IReplicateManager repmgr = ReplicateManagerFactory.make(ics);
			repmgr.delete(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Delete");
		}
		return null;
	}

	/**
	 * Provides the interface to perform the actual replication.
	 * 
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
	public static String Commence(ICS ics, FTValList argList)
	{
		ReplicateManagerDispatcher dispatcher = new ReplicateManagerDispatcher(ics,argList);
		try
		{
			IReplicateManager repmgr = ReplicateManagerFactory.make(ics);
			// OBJECT must hold an IReplicate. Any other type fails the cast with a
			// ClassCastException, which the catch below handles.
			repmgr.replicate( (IReplicate)dispatcher.getRequiredObject("OBJECT") );
			ics.ClearErrno();
		}
		catch (Exception e){
			dispatcher.processException(e,"Commence");
		}
		return null;
	}
	
	/**
	 * Provides the verification that the replicate is valid.
	 * @param ics current ICS context
	 * @param argList arguments passed to the element from the web page
	 * @return null
	 */
	public static String Verify(ICS ics, FTValList argList) 
	{
		ReplicateManagerDispatcher dispatcher = new ReplicateManagerDispatcher(ics,argList);
		try
		{
			IReplicateManager repmgr = ReplicateManagerFactory.make(ics);
			String id = dispatcher.getRequiredString(ID);
			IReplicate rep = repmgr.loadID(id);
			if (rep == null)
			{
				ics.SetErrno(XcelErrorCode.INVALID_ID);
				throw new AssetException("No Replicate object with id:"+id);
			}
			else
			{
				StringBuffer errorBuf = new StringBuffer();
				// verify writes its messages into errorBuf. The buffer text is published below
				// whether or not a list came back.
				IList list = repmgr.verify(rep,errorBuf);
				if (list != null)
				{
					// Errno is cleared only when verify returns a list. With a null list, this
					// method leaves errno as it found it.
					dispatcher.setList(list);
					ics.ClearErrno();
				}
				dispatcher.setVar(errorBuf.toString());
			}
		}
		catch (Exception e){
			dispatcher.processException(e,"Verify");
		}
		return null;
	}

}
