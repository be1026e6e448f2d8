package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Interface for compliant AssocNamed managers.
 */
public interface IAssocNamedManager extends IComplexObjectTable {
    /**
     * Installs the AssocNamed Manager. This will install the entries in the SystemList table needed
     * by the AssocNamed Manager, create any uninstalled dependencies needed by the entity, and then
     * validate the ability of the current web agent to successfully connect to the AssocNamed table.<P><P>
     * @param supertype    the object type of the super type of the entities managed by this manager.
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public void install(String supertype) throws AssetException;

    /**
     * DeInstalls the AssocNamed Manager. This will remove the entries in the SystemList table for
     * this manager, but will not remove the AssocNamed entries for any Assets. Note that this should
     * only be called when the manager will not be used again for any AssocNamed entries.<P><P>
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public void deinstall() throws AssetException;

    /**
     * Returns a new IAssocNamed that is managed by this manager.<P><P>
     * @return IAssocNamed A new AssocNamed object that is managed by this manager. The object will have correct default values set and can be used
     * in any operation on this manager, but will not have an ID, and will not be saved.
     */
    public IAssocNamed create();

    /**
     * Saves the passed in IAssocNamed object in the AssocNamed table, updating
     * the AssocNamed entry. The AssocNamed must have been loaded with the correct data
     * as this information will be used to update this application.<P><P>
     * @param iAssocNamed the AssocNamed to save.
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public void save(IAssocNamed iAssocNamed) throws AssetException;

    /**
     * Deletes the AssocNamed entry from the AssocNamed table for a given AssocNamed ID.<P><P>
     * @param AssocNamedID the id of the AssocNamed to delete.
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public void delete(String AssocNamedID) throws AssetException;

    /**
     * Loads the IAssocNamed object from the AssocNamed table and returns it to the caller
     * with the AssocNamed data loaded in it. This will load the record that corresponds
     * to the passed in AssocNamedID.<P><P>
     * @param AssocNamedID the id of the AssocNamed to load.
     * @return IAssocNamed the fully loaded AssocNamed.
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public IAssocNamed loadID(String AssocNamedID) throws AssetException;

    /**
     * Loads the IAssocNamed object from the AssocNamed table and returns it to the caller
     * with the AssocNamed data loaded in it. This will load the record that corresponds
     * to the passed in name string.<P><P>
     * @param name the name string of the AssocNamed to load.
     * @return IAssocNamed the fully loaded AssocNamed.
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public IAssocNamed loadName(String name) throws AssetException;

    /**
     * Loads the IAssocNamed object from the AssocNamed table and returns it to the caller
     * with the AssocNamed data loaded in it. This will load the record that corresponds
     * to the passed in name and type string.<P><P>
     * @param name the name string of the AssocNamed to load.
     * @param type the type string of the AssocNamed to load.
     * @return IAssocNamed the fully loaded AssocNamed.
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public IAssocNamed loadByNameAndType(String name, String type) throws AssetException;

    /**
     * Gets the children of the given AssocNamed.<P><P>
     * @param AssocNamedID The source object
     * @param property Property name
     * @param AssocType Association type
     * @param filter Filtering criteria
     * @param orderBy the order to be used
     * @param blocksize the block size
     * @return the child AssocNamed objects
     * @exception com.zalralix.basic.interfaces.AssetException thrown on any failures.
     */
    public IAssocNamed[] getItems(String AssocNamedID, String property, String AssocType,
                                String filter, String orderBy, String blocksize)
                                throws AssetException;


    /**
     * Executes a query to pull back information about AssocNamed objects.  The
     * elements are selected from the query string
     * @param orderby the order to be used.
     * @param direction <CODE>asc</CODE> for ascending, <CODE>desc</CODE> for descending.
     * @param filters the filter expression to use to select records
     * @param rowoffset the offset of the first detail record to return
     * @param numrows the maximum number of detail records to return
     * @param keepparms the list of columns to return
     * @param distinct the distinct criteria
     * @return: an IList of the deatils in a proper order
     * @throws AssetException
     */
    public IList getList(String orderby,
                                  String direction,
                                  String filters,
                                  Long rowoffset,
                                  String numrows,
                                  String keepparms,
				  String distinct
                                  ) throws com.zalralix.basic.interfaces.AssetException;

    /**
     * Returns an assocNamed list of all the children of the given assocNamed object
     * @param assocNamedID assocNamed ID
     * @param AssocType association type
     * @return: an ilist of assocNamed objects
     * @throws AssetException
     */
    public IList getItemsList(String assocNamedID, String AssocType) throws com.zalralix.basic.interfaces.AssetException;
    
    /**
     * Takes the same pair of parent id and property name as getItems. It answers with an IList
     * rather than an array of IAssocNamed. Like the other lookups here, failures surface as
     * AssetException.
     */
    public IList getLegalChildTypes(String parentid, String prop) throws com.zalralix.basic.interfaces.AssetException;
}
