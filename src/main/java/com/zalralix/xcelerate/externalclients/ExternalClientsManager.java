package com.zalralix.xcelerate.externalclients;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.interfaces.ExternalClientsConfigManagerFactory;
import com.zalralix.xcelerate.interfaces.IExternalClientsConfigItem;
import com.zalralix.xcelerate.interfaces.IExternalClientsConfigManager;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IExternalClientsManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/********************************************************************************

    This class exists to manage the external clients for which we will allow
    users to create content from the FW.

 ********************************************************************************/
public class ExternalClientsManager extends ComplexObjectTable
                                    implements IExternalClientsManager {
    private static final String tableName   =    "externalclients";
    private static final String idField  	= 	 "id";
    private static final String clientAppField         =    "cs_clientapp";
    private static final String assetTypeField  =    "cs_assettype";
    private static final String pubIdField  =    "cs_pubid";
    private IUserManager userManager;

    /****************************************************************************

        Constructor

     ****************************************************************************/

    public ExternalClientsManager(ICS ics)
                               throws AssetException
    {
        // Every instance works on the externalclients table; the base class takes the table name
        // from here.
        super(ics,tableName);
    }

    /****************************************************************************

        Install the objects this manager needs to store it's data.

     ****************************************************************************/

    public void install(String aclList)
                 throws AssetException
    {
        /* Create the external clients table */
        FTValList ftvl = new FTValList();
        String nullstr;
        String notnullstr;
        String vcstr;
        String primstr;

        /* fetch some useful properties */
        nullstr  = " " + XcelProperties.getRequiredProperty(getICS(),"cc.null");
        notnullstr = " NOT NULL";
        vcstr = XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
        
        primstr = XcelProperties.getRequiredProperty(getICS(),"cc.primary");

        ftvl.setValString("ftcmd","createtable");
        ftvl.setValString("aclList",aclList);
        ftvl.setValString("systable","obj");
        ftvl.setValString("tablename",getTableName());
        ftvl.setValString("uploadDir","/");

        // Only three columns are listed here, yet loadID, save and delete all read or write an id
        // column on this table.
        ftvl.setValString("colname0",pubIdField);
        // The site id is stored as BIGINT, matching numericSQL, which only lets a value through if
        // it parses as a long.
        ftvl.setValString("colvalue0", "BIGINT" + notnullstr);

        ftvl.setValString("colname1",assetTypeField);
        // Asset type names are limited to 32 characters and client app names to 255. Longer values
        // will not fit these columns.
        ftvl.setValString("colvalue1",vcstr + "(32)" + notnullstr);
        
        ftvl.setValString("colname2",clientAppField);
        ftvl.setValString("colvalue2",vcstr + "(255)" + notnullstr);

        callCatalogManager(ftvl);
        // The unique index on site, client app and asset type rejects a second row with the same
        // three values. loadFromFields matches on exactly these columns. genID gives each install
        // its own index name.
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) +
                   " ON " + getTableName() + " ("+
                   pubIdField +"," + clientAppField + "," + assetTypeField +
                   ")");
        /* Setup the site delete and asset type delete notify handlers */
        registerForNotify();
    }

    /****************************************************************************

        Deinstall a table associated with this object.

     ****************************************************************************/

    public void deinstall()
                   throws AssetException
    {
        FTValList ftvl = new FTValList();

        ftvl.setValString("ftcmd","deletetable");
        ftvl.setValString("tablename",getTableName());

        callCatalogManager(ftvl);
        // The table is dropped first, then the site and asset type delete handlers are removed.
        deregisterForNotify();
    }
 
    /**************************************************************************

        Create a new ExternalClientsItem. This item has not been saved to the
        backing store and has a null ID field.

      *************************************************************************/

    public IExternalClientsItem create() {
        return(new ExternalClientsItem());
    }

    /*****************************************************************************

        Loads an ExernalClientsItem based on the id of the ExternalClientsItem.
        returns null if there is no ExternalClientsItem matching that ID.

      *****************************************************************************/

    public IExternalClientsItem loadID(String ecId)
                        throws AssetException
    {
        IList x;

        x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + getTableName() +
                     "." + idField + "=" + numericSQL(ecId));
        if (!x.hasData()) {return(null);}

        // move to the first data element
        x.moveToRow(3,1);

        // The cursor was moved to the first row, so only that row is turned into an item.
        return(buildItem(x));
    }

    /******************************************************************************

        Loads an ExternalClientsItem based on the uniqueness constraints of the
        ExternalClientsItem. Returns null if there is no ExternalClientsItem that
        matches the supplied parameters.

    *******************************************************************************/

    public IExternalClientsItem loadFromFields(String pubId,
                                             String clientApp,
                                             String assetType)
                        throws AssetException
    {
        IList x;

        // These three conditions mirror the unique index, so at most one row can match.
        x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + pubIdField +
                     "=" + numericSQL(pubId) + " and " + clientAppField + "=" +
                     quoteSQLString(clientApp) + " and " + assetTypeField + "=" +
                     quoteSQLString(assetType));
        if (!x.hasData()) {return(null);}

        // move to the first data element
        x.moveToRow(3,1);

        return(buildItem(x));
    }

    /*******************************************************************************

        Save an ExternalClientsItem to the datastore. Updates values if an ID
        column is present, otherwise creates a new record.

      *******************************************************************************/

    public void save(IExternalClientsItem item)
               throws AssetException
    {
        FTValList ftvl = new FTValList();

        ftvl.setValString("tablename",getTableName());

        // set the field values
        ftvl.setValString(clientAppField,item.getClientApp());
        ftvl.setValString(assetTypeField,item.getAssetType());
        // A null site id on the item throws NullPointerException here, before anything is written.
        ftvl.setValString(pubIdField,item.getPubId().toString());

        // A null id means the item has never been stored, so a new row is added; otherwise the row
        // with this id is updated.
        String myid = item.getId();

        // add
        if (myid == null) {
            // Adding a row whose site, client app and asset type already exist breaks the unique
            // index.
            ftvl.setValString("ftcmd","addrow");

            callCatalogManager(ftvl);

            // addrow leaves the generated id in the newid variable. Copying it onto the item lets
            // a later save update that row instead of adding another. This cast requires the
            // concrete ExternalClientsItem class.
            String idval = getICS().GetVar("newid");
            ((ExternalClientsItem)item).setId(idval);
        }

        // edit
        else {
            ftvl.setValString("ftcmd","updaterow");
            ftvl.setValString(idField,myid);

            callCatalogManager(ftvl);
        }
    }

    /***************************************************************************

        Delete an ExternalClientsItem. This removes its reference in the
        database.

     ***************************************************************************/

    public void delete(String activeID)
                throws AssetException
    {
        IExternalClientsConfigManager configManager = null;
        
        // first delete the config items, if any
        configManager = com.zalralix.xcelerate.interfaces.ExternalClientsConfigManagerFactory.make(getICS());
        // Config items owned by this id are removed before the row itself, so none are left
        // pointing at a deleted client.
        configManager.deleteOwner(activeID);

        // then delete the item itself
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField +
                   "=" + numericSQL(activeID));
    }
    
    /******************************************************************************
     * returns list of asset types enabled for a client
     *     @TODO - fix hardcoded table names 
     */
    public IList getEnabledAssetTypesForAClient(String pubId, String clientApp) 
                                            throws AssetException {

    String assetTypeTable = "AssetType";
        
    // This is an inner join on the asset type name, so a row whose asset type is missing from
    // AssetType is left out. Results are ordered by the asset type description.
    String qry = "SELECT " + getTableName() + "." + idField + " as id," +
                             getTableName() + "." + clientAppField + " as " + "clientApp" + "," +
                             getTableName() + "." + assetTypeField + " as assettype," +
                             getTableName() + "." + pubIdField + " as pubid," +
                             assetTypeTable + ".description as description" +
                             " FROM " + getTableName() + "," +  assetTypeTable + 
                             " WHERE " + getTableName() + "." + pubIdField + "=" + numericSQL(pubId) +
                             " AND " + getTableName() + "." + clientAppField + "=" + quoteSQLString(clientApp) +
                             " AND " + getTableName() + "." + assetTypeField + "=" + assetTypeTable + ".assettype" +
                             " order by " + assetTypeTable + ".description ";
    
    IList x = querySQL(qry, assetTypeTable);
    
    return(x);
    
  }      

  /******************************************************************************
   * returns list of asset types disabled for a client
   *     @TODO - fix hardcoded table names 
   */
  public IList getDisabledAssetTypesForAClient(String pubId, String clientApp) 
                                               throws AssetException
  {

    // When either argument is null, this returns null rather than an empty list, so callers must
    // check for it.
    if (pubId == null  ||
        clientApp == null) return(null);

    String assetTypeTable = "AssetType";
    String pubTreeTable   = "PublicationTree";

    // Lists the asset types whose PublicationTree parent is the site's top node (nparentid 0, oid
    // equal to the site id) and that have no row here for this client app and site. The scalar
    // subquery expects exactly one top node per site.
    String qry = " select assettype, description from " + assetTypeTable + ","
      + pubTreeTable + " where " + assetTypeTable + ".id =" + pubTreeTable + ".oid and otype="
      + quoteSQLString("AssetType") + " and nparentid  = (select nid from " + pubTreeTable
      + " where nparentid=0 and oid=" + numericSQL(pubId) + ")" 
      + " and not exists (select 'x' from " + getTableName() + ","
      + assetTypeTable + " where " + getTableName() + "." + assetTypeField + "=" + assetTypeTable + ".assettype "
      + "and " + assetTypeTable + ".id=oid "
      + "and " + clientAppField + " = " + quoteSQLString(clientApp) + " and " 
      + pubIdField + "=" + numericSQL(pubId) + ")"
      + " order by description ";

    IList x = querySQL(qry, assetTypeTable + "," + pubTreeTable);

    return(x);

  } // getDisabledAssetTypesForAClient()
    
    
  /**
   * getAll 
   *    returns everything - called from delete site in notifier
   * @param pubid site id to restrict to, or null for all sites
   * @return the matching external client rows
   * @throws com.zalralix.basic.interfaces.AssetException
   */ 
    public IList getAll(String pubid) throws AssetException {
              
      //add in pubid if given, else get everything
      String qry = "SELECT * from " + getTableName();
      // A null pubid returns every row for every site.
      if (pubid != null){
          qry +=  " WHERE " + pubIdField + "=" + numericSQL(pubid);
      }
      
      return querySQL(qry);        
 }      

    /**
     * Returns the rows for this asset type across all sites; the asset type delete handler deletes
     * each of them.
     */
    public IList getAllForAssetType(String assettype) throws AssetException {
         
        String qry = "SELECT * from " + getTableName() + " WHERE " + assetTypeField + "=" + 
                                        quoteSQLString(assettype);
          
        return querySQL(qry);
 }

    /****************************************************************************

        Build an item, given the IList query result. This throws an assetException
        if there is a problem getting any of the expected fields.

     ****************************************************************************/
    private ExternalClientsItem buildItem(IList x)
                          throws AssetException
    {
        ExternalClientsItem rval;

        rval = new ExternalClientsItem();

        try {
           // If any expected column is missing from the result, the code sets errno -12001 and
           // raises an AssetException.
           rval.setId(x.getValue(idField));

           String clientApp = x.getValue(clientAppField);
           rval.setClientApp(clientApp);

           rval.setPubId(x.getValue(pubIdField));

           rval.setAssetType(x.getValue(assetTypeField));
        }
        catch (NoSuchFieldException e) {
           getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
           throw new AssetException(e.getMessage());
        }

        return(rval);
    }

    /***************************************************************************

        Return the element name
    
     ***************************************************************************/
    protected String getRemoteElementName()
                     throws AssetException
    {
        return("externalclientRemoteElement");
    }

    /***************************************************************************

        Serialize an instance of an external client
    
     ***************************************************************************/
    protected void serializeInstance(String instanceId, ObjectOutput objOut)
                   throws AssetException
    {
        IExternalClientsItem item;
        IExternalClientsConfigItem[] configitems;
        IExternalClientsConfigManager configManager;
        // Stream layout: the item, then an Integer count, then that many config items.
        // deserializeInstance reads them back in the same order.
        item = loadID( instanceId );
        try {
           objOut.writeObject(item);

           // get the config items that belong to the instance id
           configManager = com.zalralix.xcelerate.interfaces.ExternalClientsConfigManagerFactory.make(getICS());
           configitems = configManager.getItems(instanceId);

           // if there aren't any config items, write " 0 "
           if (configitems == null) {
              // A null config array is written as a count of 0, so the reader always finds a count
              // after the item.
              objOut.writeObject(new Integer(0));
	   }
           else   // otherwise, write the config items out to the stream
           {
              objOut.writeObject(new Integer(configitems.length));
              for (int i=0; i < configitems.length; i++) {
                 objOut.writeObject( configitems[i] );
              }
           }
        }
        catch (Exception e) {
           // log to the ics log file
           getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
           // leave a message on the console
           e.printStackTrace();

           // After the errno is set and the trace is printed, every failure, including I/O,
           // reaches the caller as an AssetException.
           throw new AssetException(e.getMessage());
        }
    }


    /***************************************************************************

        Deserialize an instance of an external client
    
     ***************************************************************************/
    protected void deserializeInstance(ObjectInput objInput)
                   throws AssetException
    {
        IExternalClientsItem x;
        Integer numConfigItems;
        String clientid;
        IExternalClientsConfigManager configManager;
        try {
            x = (IExternalClientsItem) objInput.readObject();
            // An item that arrives with an id updates that row; one without an id is added and
            // gets a newly generated id.
            save( x );
            // The stored id is used to remove existing config items before the streamed ones are
            // added, so importing the same client twice replaces its config instead of doubling
            // it.
            clientid = x.getId();

            // Read config items, if any
            configManager = com.zalralix.xcelerate.interfaces.ExternalClientsConfigManagerFactory.make(getICS());
            //delete all preexisting'config items
            configManager.deleteOwner(clientid);
                    
            //get a number of items to read
            numConfigItems = (Integer) objInput.readObject();
            // A count of 0 means no config items follow in the stream.
            if (numConfigItems.intValue() != 0) {
               for (int numItems = numConfigItems.intValue(); numItems > 0; numItems--) {
           
                  IExternalClientsConfigItem item = (IExternalClientsConfigItem) objInput.readObject();
                  IExternalClientsConfigManager we = com.zalralix.xcelerate.interfaces.ExternalClientsConfigManagerFactory.make(getICS());
                  // Rather than saving the streamed object, a fresh item is built and only action,
                  // property, subtype and value are copied. It is then owned by the local client
                  // id.
                  IExternalClientsConfigItem newItem = we.create();
                  newItem.setAction(item.getAction());
                  newItem.setProperty(item.getProperty());
                  newItem.setSubType(item.getSubType());
                  newItem.setValue(item.getValue());
                  newItem.setClientId(clientid);
                  configManager.save(newItem);                   	
                }
            }
        }
        catch (AssetException e) { throw e; }
        catch (Exception e) {
           // AssetExceptions were already rethrown unchanged. Anything else, including
           // ClassCastException from an unexpected stream, sets errno -12011 and is wrapped.
           getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
           // leave a message on the console
           e.printStackTrace();
  
           throw new AssetException(e.getMessage());
        }

    }

    /**
     * Returns the literal NULL for a null value, which matches no row in an equality test.
     * Otherwise the value is trimmed and reparsed, e.g. " 42 " becomes "42". Non-numeric text or a
     * number outside the long range raises an AssetException, so only a plain long is put into the
     * SQL.
     */
    private static String numericSQL(String value) throws AssetException {
        if (value == null) {
            return "NULL";
        }
        try {
            return String.valueOf(Long.parseLong(value.trim()));
        }
        catch (NumberFormatException e) {
            throw new AssetException("Invalid numeric identifier: " + value);
        }
    }

    /**
     * Handlers are registered with the event manager under deletesite and deleteassettype.
     * deregisterForNotify must remove the same pair.
     */
    private void registerForNotify() throws AssetException{
         ExternalClientsNotifySiteDelete exnsd = new ExternalClientsNotifySiteDelete(getICS());
         exnsd.register();
         ExternalClientsNotifyAssetTypeDelete atd = new ExternalClientsNotifyAssetTypeDelete(getICS());
         atd.register();
    }
    private void deregisterForNotify() throws AssetException{
         ExternalClientsNotifySiteDelete exnsd = new ExternalClientsNotifySiteDelete(getICS());
         exnsd.deregister();
         ExternalClientsNotifyAssetTypeDelete atd = new ExternalClientsNotifyAssetTypeDelete(getICS());
         atd.deregister();   
    }
}
