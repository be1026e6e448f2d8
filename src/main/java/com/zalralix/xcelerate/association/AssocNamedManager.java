/*
 * Stores named association definitions in a catalog table, with each definition's subtypes kept in
 * a companion subtype table. install creates the table, a unique index on name plus asset type and
 * the subtype table, then registers a handler for asset type deletion; deinstall reverses these
 * steps. save, delete, the load methods and the list queries all go through the inherited catalog
 * and SQL helpers. save and delete also clear the asset type definition cache entries whose keys
 * start with the row's asset type. Inserts hold a named write lock across the addrow call and the
 * read of newid, and serializeInstance and deserializeInstance move single definitions through
 * loadID and save.
 */
package com.zalralix.xcelerate.association;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;

import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AssocNamedManager
        extends ComplexObjectTable
        implements IAssocNamedManager {

    /**
     * Name of the main table; the subtype table's name is this name with "_Subtypes" appended.
     */
    private static final String ASSOCNAMEDTABLE = "AssocNamed";
    /**
     * Lock name that save holds while it inserts a row and reads back the new id.
     */
    private static final String LOCKNAME = "AssocNamedLock";
    private static final String idField = "id";
    private static final String NameField = "name";
    private static final String descriptionField = "description";
    private static final String assetTypeField = "assettype";
    private static final String deptypeField = "deptype";
    private static final String childassetField = "childassettype";
    private static final String sybtypeField = "subtype";
    private static final String multivaluedField = "multivalued";

    /**
     * Holds each definition's subtypes keyed by its id; install, deinstall, save and delete each
     * act on this table next to the main table.
     */
    private AssocNamed_SubtypeTable subtypeTable;
    private ILockManager lockManager;
    private IUserManager userManager;

    /**
     * Construct manager for AssocNamed objects
     * @param ics context
     */
    public AssocNamedManager(ICS ics)
            throws AssetException {
        super(ics,ASSOCNAMEDTABLE);
        lockManager = LockManagerFactory.make(ics);
        userManager = UserManagerFactory.make(ics);
        subtypeTable = new AssocNamed_SubtypeTable(ics,ASSOCNAMEDTABLE+"_Subtypes");
    }

    @Override
    public void install(String aclList)
            throws AssetException {

        // Builds a createtable command whose columns are given as numbered pairs
        // colnameN/colvalueN, starting at 0.
        FTValList list = new FTValList();

        String nullValue =
            XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String varcharValue =
            XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        XcelProperties.getRequiredProperty(getICS(), "cc.primary");

        // The leading space lets the descriptor be appended straight after a type; for example, if
        // cc.varchar is VARCHAR and cc.null is NULL, the description column becomes "VARCHAR(64)
        // NULL".
        String nullDescriptor = " "+nullValue;
        String notNullDescriptor = " NOT NULL";

        list.setValString("ftcmd",
                "createtable");
        list.setValString("aclList",
                aclList);
        list.setValString("systable",
                "obj");
        list.setValString("tablename",
                getTableName());
        String idType = "BIGINT";
        String NameFieldType = varcharValue + "(16)";
        String descriptionFieldType = varcharValue + "(64)";
        String assetTypeFieldType = varcharValue + "(30)";
        String deptypeFieldType = varcharValue + "(8)";
        String childassetFieldType = varcharValue + "(30)";
        String multivaluedFieldType = varcharValue + "(1)";

        // Name, asset type, dep type and child type are declared NOT NULL; description and
        // multivalued take the null descriptor.
        list.setValString("colname0",
                NameField);
        list.setValString("colvalue0",
                NameFieldType + notNullDescriptor);
        list.setValString("colname1",
                descriptionField);
        list.setValString("colvalue1",
                descriptionFieldType + nullDescriptor);
        list.setValString("colname2",
                assetTypeField);
        list.setValString("colvalue2",
                assetTypeFieldType + notNullDescriptor);
        list.setValString("colname3",
                deptypeField);
        list.setValString("colvalue3",
                deptypeFieldType + notNullDescriptor);

        list.setValString("colname4",
                childassetField);
        list.setValString("colvalue4",
                childassetFieldType + notNullDescriptor);
        list.setValString("colname5",
                multivaluedField);
        list.setValString("colvalue5",
                multivaluedFieldType + nullDescriptor);

        callCatalogManager(list);

        // The same name may repeat across asset types but not within one, so loadByNameAndType can
        // match at most one row; the index name is "I" followed by a generated id.
        executeSQL("CREATE UNIQUE INDEX " +
                "I" + getICS().genID(true) +
                " ON " +
                getTableName() +
                " (" + NameField +
                "," + assetTypeField +
                ")");

        // Subtypes are installed only after the main table and its index exist, and notification
        // is registered last.
        subtypeTable.install(aclList);
        registerForNotify();

    }

    @Override
    public void deinstall()
            throws AssetException {
        // A failure in the subtype table is held back so that the main table's rows and the table
        // itself are still removed; when it is rethrown, deregisterForNotify is not reached.
        AssetException ae = null;
        try {
            subtypeTable.deinstall();
        } catch (AssetException e) {
            ae = e;
        }
        deleteRows(getTableName());

        FTValList list1 = new FTValList();

        list1.setValString("ftcmd","deletetable");
        list1.setValString("tablename",getTableName());

        callCatalogManager(list1);
        if (ae != null) {
            throw ae;
        }
        deregisterForNotify();
    }

    /**
     * Collects every id into one deleterows command as id0, id1 and so on; three rows give id0 to
     * id2 and leave i at 3, while an empty table leaves i at 0 and sends no command.
     */
    private void deleteRows(String TableName) throws AssetException
    {
        IList x = querySQL("SELECT id FROM "+TableName);
        FTValList list = new FTValList();
        list.setValString("ftcmd","deleterows");
        list.setValString("tablename",TableName);
        list.setValString("Delete uploaded file(s)",
                "yes");
        int i;
        try{
            // Each pass moves to row i+1, so the first pass reads row 1; the loop stops at the
            // first move that fails.
            for(i=0;x.moveToRow(3, i+1);  i++){
                String id = x.getValue("id");
                list.setValString("id"+i,id);
            }
        }catch(NoSuchFieldException e){
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
        if(i >0)
            callCatalogManager(list);
    }

    /**
     * save treats an object whose getID returns null as new and inserts it.
     */
    @Override
    public IAssocNamed create() {
        return new AssocNamed();
    }

    @Override
    public void save(IAssocNamed tt)
            throws AssetException {

        // One value list serves both the insert and the update; only the command and the id
        // differ.
        FTValList list = new FTValList();
        list.setValString("tablename",getTableName());
        list.setValString(NameField,
                tt.getName());
        list.setValString(descriptionField,
                tt.getDescription());
        list.setValString(assetTypeField,
                tt.getType());
        list.setValString("childassettype",
                tt.getChildType());
        list.setValString("deptype",
                tt.getDepType());
        list.setValString(multivaluedField,
                tt.getMultivalued());
        String id = tt.getID();
        // Insert path: the catalog sets newid after addrow, and the lock is held until that id has
        // been read and stored on the object.
        if (id == null) {
            lockManager.enterWriteLock(LOCKNAME);
            try {
                list.setValString("ftcmd","addrow");
                callCatalogManager(list);
                // Reset cache for the Assettype
                _clearTypeCache(tt.getType());
                id = getICS().GetVar("newid");
                ((AssocNamed) tt).setID(id);
            } catch(AssetException e){
                throw e;
            }finally {
                lockManager.leaveWriteLock(LOCKNAME);
            }
        } else {
            // Update path: the row is chosen by id and the type cache is cleared before the update
            // call, whereas the insert path clears it after the row is added.
            list.setValString(idField, id);
            list.setValString("ftcmd","updaterow2");
            // Reset cache for the Assettype
            _clearTypeCache(tt.getType());
            list.setValString("updaterowNullColumns",
                    childassetField+","+deptypeField+","+multivaluedField);
            callCatalogManager(list);
        }
        // Runs after either path, so on insert it uses the id just read from newid.
        subtypeTable.setSubtype(id,tt.getSubtypes());

    }

    private void registerForNotify()
            throws AssetException {
        AssocNamedNotifyAssetTypeDelete atd =
                new AssocNamedNotifyAssetTypeDelete(getICS());
        atd.register();
    }

    private void deregisterForNotify()
            throws AssetException {
        AssocNamedNotifyAssetTypeDelete atd =
                new AssocNamedNotifyAssetTypeDelete(getICS());
        atd.deregister();
    }

    @Override
    public void delete(String id) throws AssetException {
        // The definition is loaded first so its asset type is still known after the row is gone;
        // an unknown id yields null and the cache step is skipped.
        IAssocNamed name = loadID(id);
        // Removes relation tree nodes whose parent node has otype equal to this definition's asset
        // type and whose ncode equals its name, skipping nodes with nparentid 0; the id goes
        // through toIdValue, so only a parsed number reaches the SQL.
        executeSQL("DELETE FROM AssetRelationTree WHERE" +
                " AssetRelationTree.nid IN "+
                "(SELECT t1.nid FROM AssetRelationTree t0,AssetRelationTree t1,"+
                getTableName()+" t3" +
                " WHERE t0.nid=t1.nparentid"+
                " AND t0.otype=t3."+assetTypeField+
                " AND t1.nparentid!=0 and t1.ncode=t3."+NameField +
                " and t3."+idField+"="+toIdValue(id)+")",
                "AssetRelationTree");

        // Subtype rows for this owner go before the main row.
        subtypeTable.deleteOwner(id);
        FTValList list = new FTValList();
        list.setValString("ftcmd","deleterow");
        list.setValString("tablename",getTableName());
        list.setValString(idField,id);
        list.setValString("Delete uploaded file(s)",
                "yes");

        callCatalogManager(list);
        // Reset cache for the Assettype
        if (name != null) {
            _clearTypeCache(name.getType());
        }
    }

    @Override
    public IAssocNamed loadID(String id) throws AssetException {

        // A non-numeric id throws an AssetException with BAD_VALUE set; otherwise the method
        // returns the first matching row, or null when nothing matches.
        IList x = querySQL("SELECT * FROM "+
                getTableName()+" WHERE "+
                idField+"="+toIdValue(id));

        if (!x.hasData()) {
            return null;
        }
        x.moveToRow(3,1);
        return buildAssocNamed(x);
    }

    @Override
    public IAssocNamed loadName(String name) throws AssetException {

        // Only the name is matched, and a name may exist under several asset types; only the first
        // row returned by the query is used.
        IList x = querySQL("SELECT * FROM "+
                getTableName()+" WHERE "+
                NameField+"="+
                quoteSQLString(name));
        if (!x.hasData()) {
            return null;
        }
        x.moveToRow(3,1);

        return buildAssocNamed(x);
    }

    @Override
    public IAssocNamed loadByNameAndType(String name, String assettype) throws AssetException {

        IList x = querySQL("SELECT * FROM "+
                getTableName()+" WHERE "+
                NameField+"="+
                quoteSQLString(name)+ " AND "+
                assetTypeField+"="+
                quoteSQLString(assettype));
        if (!x.hasData()) {
            return null;
        }
        x.moveToRow(3,1);

        return buildAssocNamed(x);
    }

    /**
     * Trims and reparses the id, so " 42 " becomes "42"; a null id reaches parseLong as null and
     * also raises NumberFormatException, which is reported as BAD_VALUE.
     */
    private String toIdValue(String id) throws AssetException {
        try {
            return String.valueOf(Long.parseLong(id != null ? id.trim() : null));
        } catch (NumberFormatException e) {
            getICS().SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException(e.getMessage());
        }
    }

    // This should not be exposed && does not call MoveNext!
    private IAssocNamed buildAssocNamed(IList x)
            throws AssetException {

	 	// Reads the list's current row as it is; column values, empty ones included, are copied
	 	// unchanged, unlike buildItem, and the subtypes cost one more lookup per row.
	 	AssocNamed tt = new AssocNamed();
        try {
            String id = x.getValue(idField);
            tt.setID(id);
            tt.setName(x.getValue(NameField));
            tt.setType(x.getValue(assetTypeField));
            tt.setDescription(x.getValue(descriptionField));
            tt.setChildType(x.getValue(childassetField));
            tt.setDepType(x.getValue(deptypeField));
            tt.setSubtypes(subtypeTable.getSubtype(id));
            tt.setMultivalued(x.getValue(multivaluedField));
            return tt;
        } catch (NumberFormatException e) {
            getICS().SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException(e.getMessage());
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }

    }

    @Override
    public IList getList(
                    String Type, String childType, String subType,
                    Long pubid, String Name, String depType,String Order)
                    throws com.zalralix.basic.interfaces.AssetException {

        // The WHERE clause always starts with either the asset type test or 1=1, so every later
        // condition can begin with AND.
        StringBuffer sb = new StringBuffer();
        StringBuffer tables = new StringBuffer();
        String tn = getTableName();
        String tnq = tn + ".";
        String order = tnq + NameField;
        String strSub = "";
        ICS ics = null;
        tables.append(tn);

        if (Type!=null){
            sb.append(" WHERE "+ tnq + assetTypeField +
                    "="+ quoteSQLString(Type)              );
        }else
            sb.append(" WHERE 1=1");                        // dummy

        // With a subtype filter, the subtype table is joined on its owner column. A non-empty
        // subType matches that subtype or '*'. An empty one is narrowed only when pubid and Type
        // are both given, and then only to the legal subtypes plus '*'.
        if (subType!=null)
        {
            String st = this.subtypeTable.getTableName();
            String stq = st + ".";
            strSub = "*," + stq;
            tables.append("," + st);
            sb.append(" AND " + tnq + idField +"="+ stq+AssocNamed_SubtypeTable.getOwnerColumn() );
            if (subType.length()>0){
                sb.append(" AND (" + stq +  sybtypeField +"="+quoteSQLString(subType));
                sb.append(" OR " + stq +  sybtypeField +"='*')" );
            }else{
                String subtypelist = null;
                if (pubid != null && Type != null && Type.length() > 0) {
                    IList subtypes = Asset.callGetLegalSubtypes(getICS(),
                            Type,
                            pubid);
                    if (subtypes != null && subtypes.hasData()) {
                        subtypelist =
                                "'*'";
                        try {
                            // The do-while reads the current row before advancing, so the first
                            // row is included; empty subtype values are skipped, so legal subtypes
                            // A and B give IN ('*','A','B').
                            do {
                                if (subtypes.getValue("subtype").length() >
                                        0) {
                                    subtypelist +=
                                            "," +
                                            quoteSQLString(subtypes.getValue("subtype"));
                                }
                            } while (subtypes.moveToRow(1,
                                    0));

                        } catch (NoSuchFieldException nsfe) {
                        }
                    }
                }
                // When there is no pubid or no legal subtype data, only the join applies, and a
                // definition matches if it has any subtype row.
                if(subtypelist != null)
                    sb.append(" AND (" + stq +  sybtypeField +" IN ("+subtypelist+"))");
            }

        }
        if (childType!=null){
            sb.append(" AND ");
            sb.append(tnq + "childassettype" + "="+quoteSQLString(childType));
        }
        if (Name!=null){
            sb.append(" AND ");
            sb.append(tnq + NameField +"="+quoteSQLString(Name));
        }
        if (depType!=null){
            sb.append(" AND ");
            sb.append(tnq + deptypeField +"="+quoteSQLString(depType));
        }

        // A caller's Order replaces the default ordering by name and is inserted into the SQL as
        // given.
        if(Order!= null)
           order = Order;

        String tablestring = tables.toString();
        // DISTINCT over the main table's columns only, so a definition that joins to several
        // matching subtype rows is returned once.
        return querySQL("SELECT DISTINCT " + tnq + "*" +
                            " FROM " + tablestring + sb + " ORDER BY " + order,
                        tablestring);

    }

    @Override
    public IAssocNamed[] getItems(
                    String Type,String childType,String subType,
                    String Name,String depType,String Order)
                    throws AssetException{
        // pubid is passed as null, so an empty subType here gets no legal-subtype narrowing.
        IList x = getList(Type,childType,subType,null,Name,depType,Order);
        IAssocNamed[] rval = new IAssocNamed[x.numRows()];
        int k = 0;
        while (x.moveToRow(3,k+1)) {
            rval[k++] = buildItem(x);
        }
        // Every row has been copied into the array before the list's name is registered with null.
        if(x != null) {
          getICS().RegisterList(x.getName(), null);
        }
        return rval;
    }

    /**
     * Removes every cache key that starts with the asset type, so clearing "Page" also removes
     * keys beginning "PageAttribute"; keys are gathered first so the key set is not changed while
     * it is being iterated.
     */
    private void _clearTypeCache(String assettype) {
        ISyncHash assetTypeDefCache = getICS().GetSynchronizedHash(AssetTypeDefManager.class.getName(), true,
                                            -1, 1000, true, true);
        Set<String> keys = assetTypeDefCache.keySet();
        Set<String> removeKeys = new HashSet<String>();
        for (String key : keys) {
            if (key.startsWith(assettype)) {
                removeKeys.add(key);
            }
        }
        Iterator<String> it = removeKeys.iterator();
        while(it.hasNext()) {
            assetTypeDefCache.remove(it.next());
        }
    }

    private IAssocNamed buildItem(IList x)
            throws AssetException {
    // Unlike buildAssocNamed, an empty description, child type, dep type or multivalued value
    // leaves that field unset on the object.
    AssocNamed smi = new AssocNamed();
        try {
            String id = x.getValue(idField);
            smi.setID(id);
            smi.setName(x.getValue(NameField));
            smi.setType(x.getValue(assetTypeField));
            String temp= x.getValue(descriptionField);
            if(temp != null && temp.length() > 0)
                smi.setDescription(temp);
            temp= x.getValue(childassetField);
            if(temp != null && temp.length() > 0)
                smi.setChildType(temp);
            temp= x.getValue(deptypeField);
            if(temp != null && temp.length() > 0)
                smi.setDepType(temp);
            temp= x.getValue(multivaluedField);
            if(temp != null && temp.length() > 0)
                smi.setMultivalued(temp);
            smi.setSubtypes(subtypeTable.getSubtype(id));
            return smi;
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }

    }

    @Override
    public IList getItemsList(
                    String Type, String subType)
                    throws com.zalralix.basic.interfaces.AssetException {

        StringBuffer sb = new StringBuffer();
        StringBuffer tables = new StringBuffer();
        String tn = getTableName();
        String tnq = tn + ".";
        // strSub puts the subtype columns in the select list once a subtype filter is given:
        // "AssocNamed.*,AssocNamed_Subtypes.*" instead of "AssocNamed.*".
        String strSub = "";
        String order = tnq + NameField;
        ICS ics = null;
        tables.append(tn);

        if (Type!=null)
        {
            sb.append(" WHERE "+ tnq + assetTypeField +
                    "="+ quoteSQLString(Type) );
        }
        else
            sb.append(" WHERE 1=1");                        // dummy

        if (subType!=null)
        {
            String st = this.subtypeTable.getTableName();
            String stq = st + ".";
            strSub = "*," + stq;
            tables.append("," + st);
            sb.append(" AND " + tnq + idField +"="+ stq+AssocNamed_SubtypeTable.getOwnerColumn() + " AND" + " (" +
                      stq + sybtypeField);
            // Here an empty subType matches rows whose subtype IS NULL or '*', rather than the
            // legal-subtype list that getList uses.
            if (subType.length() > 0) {
                sb.append("=" +
                        quoteSQLString(subType));
            } else {
                sb.append(" IS NULL");
            }
            sb.append(" OR " + stq + sybtypeField +"='*'" + " )");

        }

        String tablestring = tables.toString();
        return querySQL("SELECT DISTINCT " + tnq + strSub + "*" +
                        " FROM " + tablestring + sb + " ORDER BY " + order ,tablestring);
    }

    @Override
    public IList getLegalChildTypes(
            String parentType,String assocname)
                    throws AssetException{
        // Returns the distinct child types for the given parent type and association name, as a
        // single column named assettype.
        IList childTypes =
                querySQL(
                 "SELECT DISTINCT " + childassetField + " AS childassettype" +
                 " FROM "+getTableName() +
                 " WHERE "+ assetTypeField + "="+quoteSQLString(parentType) +
                 " AND " + NameField + "=" + quoteSQLString(assocname)
                 );

        SingleStringList result = null;
        // If the query returns null, null is returned rather than an empty list.
        if(childTypes != null){
            try{
                result = new SingleStringList(childTypes.numRows(),"assettype");
                int i;
                // Rows are read from 1 upward until moveTo fails, and are written into result
                // positions from 0.
                for(i=0;childTypes.moveTo(i+1);i++){
                    result.setRow(i, childTypes.getValue("childassettype"));
                }
            }catch(NoSuchFieldException e){
                // never get here!
            }
        }
        return result;
    }

    @Override
    protected String getRemoteElementName() throws AssetException {
        // The name of the remote element that the inherited mirroring code uses for this table.
        return "AssocNamedRemoteElement";
    }

    @Override
    protected void serializeInstance(String instanceId, ObjectOutput objOut)
                    throws AssetException {
        // An unknown id makes loadID return null, and that null is what is passed to writeObject.
        IAssocNamed item = loadID(instanceId);
        try{
            objOut.writeObject(item);
        }catch(Exception e){
            getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            throw new AssetException(e.getMessage());
        }
    }

    @Override
    protected void deserializeInstance(ObjectInput objInput)
                    throws AssetException {
        try{
            IAssocNamed x =
                        (IAssocNamed) objInput.readObject();
            // The received object keeps its id, so save takes the update path for it instead of
            // inserting.
            save(x);
        }catch(AssetException e){       //rethrow Asset exceptions
                throw e;
        }catch(Exception e){            //just in case
            getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            throw new AssetException(e.getMessage());
        }
    }

}
