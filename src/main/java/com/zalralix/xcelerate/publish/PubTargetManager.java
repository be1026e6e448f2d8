/*
 * Stores and retrieves publish targets: one main table holds each target's name, description,
 * numeric delivery type, destination and an '&'-joined factors string, and five owner-keyed side
 * stores hold its sites, approval roles, publish roles, distribution and satellites. install
 * builds the main table, a unique index on name and each side store, then registers a
 * site-deletion handler; deinstall tears all of these down. The load methods and findMatching read
 * rows and turn each into a PubTarget through buildPubTarget, which decrypts any REMOTEPASS factor
 * and fetches side data by id. save encrypts REMOTEPASS, inserts or updates the row, then rewrites
 * the side stores. save and delete first call canEdit, which throws while a publish to that target
 * is running.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RolesTable;
import com.zalralix.xcelerate.common.SitesTable;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.PubSessionManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * BaseTable supplies the table helpers used throughout: getICS, getTableName, querySQL, executeSQL
 * and callCatalogManager.
 */
public class PubTargetManager extends BaseTable
        implements
        IPubTargetManager
{
    /**
     * Main table name, handed to the base-table constructor.
     */
    private static final String PUBTARGETTABLE = "PubTarget";
    /**
     * Write lock held only around the addrow insert in save.
     */
    private static final String LOCKNAME = "PubTargetLock";

    // some notion of site membership
    private static final String SITESTABLE = "PubTarget_Sites";
    // which roles can approve?
    private static final String APPROLESTABLE = "FW_PubTarget_ApprovalRoles";
    // which roles can actually publish once it is approved?
    private static final String PUBROLESTABLE = "FW_PubTarget_PublishRoles";

    /**
     * The id column is not declared in install; the createtable call adds it on its own.
     */
    private static final String idField = "id";
    private static final String nameField = "name";
    private static final String descriptionField = "description";
    private static final String typeField = "type";
    private static final String targetField = "dest";
    /**
     * Holds '&'-separated key=value pairs, one of which may be REMOTEPASS. Its password is stored
     * encrypted and handed out decrypted.
     */
    private static final String factorsField = "factors";

    /**
     * Each of these side stores is keyed by the pub target id. buildPubTarget reads them, save
     * writes them after the main row, and delete clears them.
     */
    private SitesTable sitesTable;
    private RolesTable approlesTable;
    private RolesTable pubrolesTable;
    private TargetDistributionManager distManager;
    private TargetSatellitesManager satsManager;

    private ILockManager lockManager;
    private DeliveryType dtype = null;

    /**
     * @param ics
     * @throws AssetException
     */
    public PubTargetManager(ICS ics) throws AssetException
    {
        super(ics, PUBTARGETTABLE);

        // Obtained once per manager and used only for LOCKNAME in save.
        lockManager = LockManagerFactory.make(ics);

        // The side objects are built here so that install, deinstall, load and save can all reach
        // them.
        sitesTable = new SitesTable(ics, SITESTABLE);
        approlesTable = new RolesTable(ics, APPROLESTABLE);
        pubrolesTable = new RolesTable(ics, PUBROLESTABLE);
        distManager = new TargetDistributionManager(ics);
        satsManager = new TargetSatellitesManager(ics);
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#install(String)}
     */
    @Override
    public void install(String aclList) throws AssetException
    {
        FTValList list = new FTValList();

        // Database-specific keywords for a nullable column and for the varchar type, looked up
        // from properties rather than hard-coded.
        String xNull = XcelProperties.getRequiredProperty(getICS(),
                "cc.null");
        String xVarchar = XcelProperties.getRequiredProperty(getICS(),
                "cc.varchar");
        @SuppressWarnings("unused")
        String xPrimary = XcelProperties.getRequiredProperty(getICS(),
                "cc.primary");

        // The leading space lets these suffixes be appended straight after a column type, for
        // example varchar(30) NOT NULL.
        String kNull = " " + xNull;
        String kNotNull = " NOT NULL";

        // The catalog-manager command is selected by ftcmd, and the table is described by the
        // remaining values in this list.
        list.setValString("ftcmd", "createtable"); // required
        list.setValString("aclList", aclList); // required -- top level ACL
        // table
        list.setValString("systable", "obj"); // required
        list.setValString("tablename", getTableName()); // required
        list.setValString("uploadDir", "/"); // Optional

        String typeInt8 = "BIGINT";
        // Names are limited to 30 characters and, through the index created below, must be unique.
        String typeName = xVarchar + "(30)";
        String typeDescr = xVarchar + "(255)";
        // The type is stored as a BIGINT id, which findMatching compares with an unquoted number.
        String typeFtm = typeInt8;
        String typeTargetAddr = xVarchar + "(255)";
        String typeFactors = xVarchar + "(1000)";

        // Columns are passed as numbered colnameN/colvalueN pairs starting at 0. Here column 0
        // becomes name with a varchar(30) NOT NULL definition.
        list.setValString("colname0", nameField);
        list.setValString("colvalue0", typeName + kNotNull);

        list.setValString("colname1", descriptionField);
        list.setValString("colvalue1", typeDescr + kNull);

        list.setValString("colname2", typeField);
        list.setValString("colvalue2", typeFtm + kNotNull);

        list.setValString("colname3", targetField);
        list.setValString("colvalue3", typeTargetAddr + kNull);

        list.setValString("colname4", factorsField);
        list.setValString("colvalue4", typeFactors + kNull);

        // this create table call automatically adds the int8 ID field
        callCatalogManager(list);

        // The index name is built from a generated id so it does not clash with other indexes. The
        // unique name is what lets loadName take the first row as the only match.
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
                + getTableName() + " (" + nameField + ")");

        // The side stores are installed only after the main table exists.
        installsites(aclList);
        installroles(aclList);

        distManager.install(aclList);
        satsManager.install(aclList);

        // After this, deleting a site removes that site from every target that lists it.
        registerForNotify();
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#upgrade()}
     */
    @Override
    public void upgrade() throws AssetException
    {
        // Re-encrypts any REMOTEPASS value stored in the 'factors' column
        // and writes back rows whose factors changed.

        List<String> ret = new ArrayList<String>();

        // Reads every stored target; rows are visited from position 1 while moveToRow succeeds.
        IList x = querySQL("select * from " + getTableName());
        try
        {
            int j, i = 0;
            if (x.hasData() == true)
            {
                while (x.moveToRow(3, i + 1))
                {
                    ret.add(x.getValue("id"));

                    // fix factors if needed
                    String factors = x.getValue(factorsField);
                    String newFactors = "";

                    if (factors != null)
                    {
                    	// For example, "HOST=h&REMOTEPASS=abc" splits into two parts. String.split
                    	// drops trailing empty parts, so "HOST=h&" rebuilds as "HOST=h".
                    	String aFactors[] = factors.split("&");

                        j = 0;
                        for (String f : aFactors)
                        {
                            // j counts parts so that an '&' is put back after every part except
                            // the last.
                            j++;  // for joining

                            // Only the REMOTEPASS entry is rewritten; every other part is copied
                            // unchanged.
                            if (f.startsWith("REMOTEPASS=") )
                            {
                            	// Everything after the first '=' is taken as the stored encrypted
                            	// password.
                            	String p = f.substring(f.indexOf('=')+1);
                            	String encPasswd = "";

                            	// decrypt, then encrypt again
                            	if ( Utilities.goodString(p) )
                            	{
                                	// The password is decrypted and encrypted again, so the stored
                                	// value passes through Utilities.encryptString. A blank value
                                	// is written back as an empty REMOTEPASS.
                                	encPasswd = Utilities.decryptString(p);
                                	encPasswd = Utilities.encryptString(encPasswd);
                            	}

                                // replace password with encrypted version
                                newFactors += "REMOTEPASS=" + encPasswd;
                            }
                            else
                            {
                                newFactors += f; // nothing to do
                            }

                            if (j != aFactors.length)
                                newFactors += "&";

                        } // end-foreach-factor

                        // if needed, update db
                        if ( factors.toLowerCase().equals(newFactors.toLowerCase()) == false)
                        {
                            // The row is written only when the rebuilt string differs ignoring
                            // case. This includes the trailing '&' case above. updaterow2 updates
                            // by id, and updaterowNullColumns lets a blank factors value be stored
                            // as NULL.
                            FTValList list = new FTValList();
                            list.setValString("tablename", getTableName());
                            list.setValString(factorsField, newFactors);
                            list.setValString(idField, x.getValue(idField));
                            list.setValString("ftcmd", "updaterow2");
                            list.setValString("updaterowNullColumns", factorsField);

                            callCatalogManager(list);
                        }
                    }

                    i++;
                }

                // Errno is checked once after the loop, so only the error state left by the last
                // call is logged.
                if (getICS().GetErrno() < 0)
                {
                    getICS().LogMsg(
                            "error: errno " + getICS().GetErrno()
                                    + " on attempt to call catalog manager for PubTarget:Upgrade");
                }
            }
        }
        catch (NoSuchFieldException e)
        {
            // A missing column is rethrown unchecked rather than as AssetException.
            throw new RuntimeException(e);
        }

}

    /**
     * Interface method implementation: {@link IPubTargetManager#installsites(String)}
     */
    @Override
    public void installsites(String aclList) throws AssetException
    {
        sitesTable.install(aclList);
    }

    /**
     * Installs the approval and publish roles tables
     */
    public void installroles(String aclList) throws AssetException
    {
        approlesTable.install(aclList);
        pubrolesTable.install(aclList);
    }

    /**
     * Removes installed tables, and objects
     * @throws AssetException
     */
    @Override
    public void deinstall() throws AssetException
    {
        // Need to allow this run and clean as much as possible before
        // tossing exception.

        AssetException ae = null;
        // errcode keeps the errno from the most recent failure, to pair it with the exception that
        // is rethrown.
        int errcode = 0;

        // Each step gets its own try block so that one failing store does not stop the rest. ae
        // keeps only the last failure.
        try
        {
            satsManager.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = getICS().GetErrno();
        }

        try
        {
            distManager.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = getICS().GetErrno();
        }

        try
        {
            sitesTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = getICS().GetErrno();
        }

        try
        {
            approlesTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = getICS().GetErrno();
        }

        try
        {
            pubrolesTable.deinstall();
        }
        catch (AssetException e)
        {
            ae = e;
            errcode = getICS().GetErrno();
        }

        // The main table is deleted whether or not any side store failed.
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());

        callCatalogManager(list);

        // Throw exception (only logs up until last problem).
        if (ae != null)
        {
            // Later calls may have changed errno, so the failing step's code is restored before
            // rethrowing.
            getICS().SetErrno(errcode);
            throw ae;
        }

        // Reached only when every side store was removed; otherwise the site-delete handler stays
        // registered.
        deregisterForNotify();
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#create()}
     */
    @Override
    public IPubTarget create()
    {
        // does not write to db yet. added the first time save() is called.
        return new PubTarget();
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#loadID(String)}
     */
    @Override
    public IPubTarget loadID(String id) throws AssetException
    {
        // The id is bound as a parameter, not concatenated into the SQL.
        String sql = "select * from " + getTableName() + " where "
                + idField + " = ?";

        // The statement is given the table it touches, and element 0 is bound to the id column's
        // type.
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), idField);
        StatementParam param = stmt.newParam();
        // A non-numeric id raises NumberFormatException here, and it is not caught in this method.
        param.setLong(0, Long.parseLong(id));

        IList x = getICS().SQL(stmt, param, true /* wantlist */);
        // Null means no target has this id.
        if (!x.hasData())
            return null;

        // Only the first row is used; the id is unique, so there is at most one.
        x.moveToRow(3, 1);
        return buildPubTarget(x);
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#loadName(String)}
     */
    @Override
    public IPubTarget loadName(String name) throws AssetException
    {
        // The name is bound as a string parameter. The unique index from install allows at most
        // one match.
        String sql = "SELECT * FROM " + getTableName() + " WHERE "
                + nameField + " = ?";

        PreparedStmt ps = new PreparedStmt(sql,
                Collections.singletonList(getTableName()));
        ps.setElement(0, getTableName(), nameField);
        StatementParam sp = ps.newParam();
        sp.setString(0, name);

        IList x = getICS().SQL(ps, sp, true /* wantlist */);
        if (!x.hasData())
            return null;

        x.moveToRow(3, 1);
        return buildPubTarget(x);
    }

    /**
     * Populates a pub target with contents from the table containing pub target
     * data
     * 
     * @param x
     * @return
     * @throws AssetException
     */
    private IPubTarget buildPubTarget(IList x) throws AssetException
    {
        // A fresh object is filled from the current row of x, so the caller must position the row
        // first.
        PubTarget pubtgt = new PubTarget();
        String id;

        try
        {
            // The id is kept for the five side-store lookups below.
            pubtgt.setID(id = x.getValue(idField));
            pubtgt.setName(x.getValue(nameField));

            String temp = x.getValue(descriptionField);
            // An empty or null description is left unset on the object; the same applies to target
            // and factors.
            if (temp != null && temp.length() > 0)
                pubtgt.setDescription(temp);

            pubtgt.setType(x.getValue(typeField));

            temp = x.getValue(targetField);
            if (temp != null && temp.length() > 0)
                pubtgt.setTarget(temp);

            temp = x.getValue(factorsField);

            if (temp != null && temp.length() > 0)
            {
                // This reverses save's encryption: "REMOTEPASS=enc" becomes "REMOTEPASS=plain",
                // and the other parts and the '&' joins are kept in order.
                String aFactors[] = temp.split("&");
                // now un-encrypt password, if present
                String factors = "";
                int i = 0;
                for (String f : aFactors)
                {
                	i++;

                	if (f.startsWith("REMOTEPASS="))
                	{
                		// 11 is the length of "REMOTEPASS=", so the substring is the stored
                		// encrypted value.
                		String encPasswd = f.substring(11);
                		String passwd = Utilities.decryptString(encPasswd);
                		factors += "REMOTEPASS=" + passwd;
                	}
                	else
                	{
                		factors += f;
                	}

                    if ( i != aFactors.length )
                    	factors += "&";
                }

            	// done unencrypting/processing factors

                pubtgt.setFactors(factors);
            }

            // Side data is fetched per target, so each built target costs five extra lookups.
            pubtgt.setSites(sitesTable.getSites(id));
            pubtgt.setApprovalRoles(approlesTable.getRoles(id));
            pubtgt.setPublishRoles(pubrolesTable.getRoles(id));
            pubtgt.setDist(distManager.getDistribution(id));
            pubtgt.setSats(satsManager.getSatellites(id));

            // Errno is cleared after a successful build so that callers checking it see no stale
            // error.
            getICS().ClearErrno();
            return pubtgt;
        }
        catch (NumberFormatException e)
        {
            // this is intended to represent errors parsing the ID (part of the
            // PubTarget record)
            getICS().SetErrno(XcelErrorCode.BAD_VALUE);
            // A number-format failure during the build is reported as BAD_VALUE and rethrown as
            // AssetException.
            throw new AssetException(e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            // otherwise some other field is missing...
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            // A column missing from the row is reported as MISSING_FIELD.
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#save(IPubTarget)}}
     */
    @Override
    public void save(IPubTarget pubtgt) throws AssetException
    {
        
        // canEdit throws while a publish to this id is running and otherwise returns true, so a
        // running publish blocks the save with an exception.
        if (!canEdit(pubtgt.getID()))
        	return;
        
        FTValList list = new FTValList();
        list.setValString("tablename", getTableName());
        // Name and type are always sent. Description, target and factors are sent only when
        // non-null.
        list.setValString(nameField, pubtgt.getName());
        list.setValString(typeField, pubtgt.getType());

        String description = pubtgt.getDescription();
        if (description != null)
            list.setValString(descriptionField, description);

        String target = pubtgt.getTarget();
        if (target != null)
            list.setValString(targetField, target);

        String factors = pubtgt.getFactors();
        if (factors != null)
        {
        	// The factors string is rebuilt part by part with the same '&' joins, encrypting the
        	// REMOTEPASS value.
        	String aFactors[] = factors.split("&");

            factors = "";
            int i = 0;
            for (String f : aFactors)
            {
            	i++;

            	if (f.startsWith("REMOTEPASS="))
            	{
            		// encrypt password, if we have one
            		// if not, then look for original one
            		String passwd = f.substring(11);
            		String encPasswd = "";


            		// "********" marks an unchanged password. For "HOST=h&REMOTEPASS=********",
            		// the REMOTEPASS value already stored for this id is kept as it is, without
            		// re-encrypting.
            		if ( passwd.equals("********") )
            		{
                        // keep original password -- hasn't changed
            			IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + pubtgt.getID());

            			try
            			{
            				// The stored factors are read from the existing row. If none hold
            				// REMOTEPASS, encPasswd stays empty.
            				String t = x.getValue(factorsField);
            				if ( t != null && t.length() > 0 )
            				{
            					String aTmp[] = t.split("&");

            					for ( String tmp : aTmp )
            					{
            						// If several REMOTEPASS parts are stored, the last one wins.
            						if ( tmp.startsWith("REMOTEPASS=") )
            						{
            							encPasswd =  tmp.substring(11);
            						}
            					}
            				}
						}
						catch (NoSuchFieldException e)
						{
							getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
							throw new AssetException(e.getMessage());
						}
            		}
            		else
            		{
            			// Any other value, including an empty one, is treated as plaintext and
            			// encrypted.
            			encPasswd = Utilities.encryptString(passwd);
            		}

                    // store encrypted password
                    factors += "REMOTEPASS=" + encPasswd;
            	}
            	else
            	{
            		factors += f;
            	}

                if ( i != aFactors.length )
                	factors += "&";
            }

            list.setValString(factorsField, factors);
        }

        String id = pubtgt.getID();

        // A null id means the target came from create() and has no row yet.
        if (id == null)
        {
            // Holding the lock across addrow and the read of newid means no other insert holding
            // this lock can run in between.
            lockManager.enterWriteLock(LOCKNAME);

            try
            {
                list.setValString("ftcmd", "addrow");
                callCatalogManager(list);
                // The catalog manager leaves the new row's id in the newid variable. The cast
                // requires the object to be a PubTarget, such as one from create().
                id = getICS().GetVar("newid");
                ((PubTarget) pubtgt).setID(id);

            }
            finally
            {
                lockManager.leaveWriteLock(LOCKNAME);
            }

        }
        else
        {
            // An update replaces the row with this id. Description, target and factors are listed
            // as columns that may become NULL.
            list.setValString(idField, id);
            list.setValString("ftcmd", "updaterow2");
            // note: this causes blank values to be inserted as NULL columns
            list.setValString("updaterowNullColumns", descriptionField + ","
                    + targetField + "," + factorsField);
            callCatalogManager(list);
        }

        // A catalog error is only logged, with no exception, and the side stores are then left
        // untouched.
        if (getICS().GetErrno() < 0)
        {
            getICS()
                    .LogMsg(
                            "error: errno "
                                    + getICS().GetErrno()
                                    + " on attempt to call catalog manager for PubTarget:Insert");
        }
        else
        {
            // The side stores are written with the id obtained above, so a new target gets its
            // sites and roles only after its row exists.
            sitesTable.setSites(id, pubtgt.getSites());
            approlesTable.setRoles(id, pubtgt.getApprovalRoles());
            pubrolesTable.setRoles(id, pubtgt.getPublishRoles());
            distManager.setDistribution(id, pubtgt.getDist());
            satsManager.setSatellites(id, pubtgt.getSats());
        }
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#delete(String)}
     */
    @Override
    public void delete(String id) throws AssetException
    {
        // Like save, this throws while a publish to the target is running.
        if (!canEdit(id))
            return;

        // Owner rows in every side store are removed before the main row.
        sitesTable.deleteOwner(id);
        approlesTable.deleteOwner(id);
        pubrolesTable.deleteOwner(id);
        distManager.deleteOwner(id);
        satsManager.deleteOwner(id);

        // The id is concatenated into the SQL, so it must be a numeric string.
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField
                + "=" + id);
    }

    /**
     * Interface method implementation:
     * {@link IPubTargetManager#findMatching(String, String)}
     */
    @Override
    public IPubTarget[] findMatching(String pubId, String deliverytypeid)
            throws AssetException
    {
        // Without role filtering, only the site and delivery type restrict the result.
        return findMatching(pubId, deliverytypeid, false, false);
    }

    /**
     * Interface method implementation:
     * {@link IPubTargetManager#findMatching(String, String, boolean, boolean)}
     */
    @Override
    public IPubTarget[] findMatching(String pubId, String deliverytypeid,
            boolean filterForApproval, boolean filterForPublish)
            throws AssetException
    {
        StringBuilder sbQuery = new StringBuilder();
        ArrayList<String> extraTables = new ArrayList<String>(3);
        ArrayList<String> criteria = new ArrayList<String>();
        String orderbyName = " ORDER BY name";

        // No quotes are added, which matches the BIGINT type column.
        if (deliverytypeid != null)
        {
            criteria.add(getTableName() + "." + typeField + "="
                    + deliverytypeid);
        }

        // Join conditions go to the front of the criteria. For pubId 5 the query also requires
        // pubid=5 or a NULL pubid, so targets with no site restriction match any site.
        if (pubId != null)
        {
            criteria.add(0, getTableName() + ".id=" + SITESTABLE + "."
                    + SitesTable.getOwnerColumn());
            criteria.add("(" + SITESTABLE + ".pubid=" + pubId + " OR "
                    + SITESTABLE + ".pubid IS NULL)");
            extraTables.add(SITESTABLE);
        }

        if (filterForApproval || filterForPublish)
        {
            // need to filter pub targets based on logged in user's roles
            // query for current user
            String userpub = getICS().GetSSVar("pubid");
            if (userpub == null || userpub.equals(""))
                return new IPubTarget[0]; // punt, the user hasn't picked a site
            // yet... something is wrong?
            IUserManager umgr = UserManagerFactory.make(getICS());
            // The roles held by the logged-in user in that site are the only roles matched.
            String[] uroles = umgr.getUserRoles(umgr.getLoginUserID(), userpub)
                    .getRoles();

            // A user with no roles in the site gets an empty array without querying.
            if (uroles.length <= 0)
                return new IPubTarget[0]; // punt, the user has no roles in
            // the current site (they shouldn't even
            // have access here for this site)

            // quote all roles to prepare
            for (int i = 0; i < uroles.length; i++)
            {
                // Each role is quoted so the list can be dropped into an IN clause.
                uroles[i] = quoteSQLString(uroles[i]);
            }

            // figure out which tables to filter with
            ArrayList<RolesTable> filtertables = new ArrayList<RolesTable>(2);
            if (filterForApproval)
                filtertables.add(approlesTable);

            if (filterForPublish)
                filtertables.add(pubrolesTable);

            // For each chosen roles table, that table is joined on its owner column. A target
            // matches when the roles table holds one of the user's roles or a NULL role.
            for (RolesTable rt : filtertables)
            {
                extraTables.add(rt.getTableName());
                String tbldot = rt.getTableName() + ".";
                criteria.add(0, getTableName() + "." + idField + "="
                        + tbldot + RolesTable.getOwnerColumn());

                criteria.add("("
                        + tbldot
                        + RolesTable.getRoleColumn()
                        + " IN ("
                        + org.apache.commons.lang.StringUtils.join(uroles,
                                ',')
                        + ") OR "
                        + tbldot
                        + RolesTable.getRoleColumn()
                        + " IS NULL)");
            }

        }

        // DISTINCT is needed because the joins can return a target once per matching side row.
        // With joins, only the main table's columns are selected.
        sbQuery.append("SELECT DISTINCT ");
        if (extraTables.size() > 0)
        {
            sbQuery.append(getTableName()).append(".");
        }
        sbQuery.append("* FROM ").append(getTableName());

        for (String t : extraTables)
        {
            sbQuery.append("," + t);
        }

        if (criteria.size() > 0)
        {
            sbQuery.append(" WHERE ").append(
                    org.apache.commons.lang.StringUtils.join(criteria.toArray(),
                            " AND "));
        }

        sbQuery.append(orderbyName);

        // The comma-joined list of side tables is passed with the SQL, so the query is run against
        // those tables as well.
        IList x = querySQL(sbQuery.toString(),
                org.apache.commons.lang.StringUtils.join(extraTables
                        .toArray(),
                        ','));

        // The array is sized from the row count, and each filled slot holds one built target.
        IPubTarget rval[] = new IPubTarget[x.numRows()];

        int i = 0;
        if (x.hasData() == true)
        {
            // Rows are read from position 1 until moveToRow fails.
            while (x.moveToRow(3, i + 1))
                rval[i++] = buildPubTarget(x);

            getICS().ClearErrno();
        }

        return rval;
    }

    /**
     * Interface method implementation: {@link IPubTargetManager#canEdit(String)}
     */
    @Override
    public boolean canEdit(String id) throws AssetException
    {
        // The only check is whether a publish session is running for this id; the method never
        // returns false.
        IPubSessionManager we = PubSessionManagerFactory.make(getICS());
        if (we.IsPublishRunning(id))
        {
            getICS().SetErrno(XcelErrorCode.PUBLISH_IN_PROGRESS);
            // Before throwing, errno is set to PUBLISH_IN_PROGRESS so callers can tell why the
            // change was refused.
            throw new AssetException("Publish to target with id " + id
                    + " is running.");
        }

        return true;
    }

    /**
     * Method to retrieve all available ID's for PubTargets
     * 
     * @return The list of PubTargets
     * @throws AssetException
     */
    public String[] list() throws AssetException
    {
        List<String> ret = new ArrayList<String>();
        // The query has no parameters, which is why null is passed as the StatementParam.
        String sql = "select " + idField + " from " + getTableName();
        PreparedStmt stmt = new PreparedStmt(sql,
                Collections.singletonList(getTableName()));
        IList x = getICS().SQL(stmt, null /* StatementParam */, true /* wantlist */);
        try
        {   
            int i = 0;
            if (x.hasData() == true)
            {
                while (x.moveToRow(3, i + 1))
                {
                    ret.add(x.getValue(idField));
                    i++;
                }
                // Errno is cleared only when rows exist. With no rows, an empty array is returned.
                getICS().ClearErrno();
            }
        }
        catch (NoSuchFieldException e)
        {
            // A missing id column is rethrown unchecked.
            throw new RuntimeException(e);
        }

        return ret.toArray(new String[0]);
    }

	/**
	 * The handler is registered under "deletesite" by class name. install calls this after all
	 * tables exist.
	 */
	private void registerForNotify() throws AssetException
	{
        PubTargetNotifySiteDelete ptnsd = new PubTargetNotifySiteDelete(getICS());
        ptnsd.register();
	}

	private void deregisterForNotify() throws AssetException
	{
        // deinstall calls this only after every side store has been removed without error.
        PubTargetNotifySiteDelete ptnsd = new PubTargetNotifySiteDelete(getICS());
        ptnsd.deregister();
	}
};
