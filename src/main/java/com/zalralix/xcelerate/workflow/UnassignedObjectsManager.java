/*
 * Stores workflow privileges for objects in the UnassignedObjects table, with one row per object
 * name in cs_object and the row id used as the key for ObjectPrivsManager. Lookups, updates and
 * deletes turn an object into its name through WorkflowableObjectFactory, find the row id by that
 * name, and then act on the privileges for that id. install creates the table, a unique index on
 * cs_object and the privilege storage, and deinstall removes them in the reverse order.
 * serializeInstance and deserializeInstance write and read an object name followed by its
 * privileges, and replay them through setObjectPrivs.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;

public class UnassignedObjectsManager extends ComplexObjectTable
{
  private static final String UNASSIGNEDOBJECTSTABLE = "UnassignedObjects";
  private static final String idField = "id";
  private static final String objectField = "cs_object";
  protected static final String COMMA = ",";
  protected static final String SELECT_ = "SELECT ";
  protected static final String _FROM_ = " FROM ";
  protected static final String _WHERE_ = " WHERE ";
  protected static final String EQUALS = "=";
  protected static final String DOT = ".";
  protected static final String _IN_LP = " IN (";
  protected static final String RP = ")";
  protected static final String DELETE_FROM_ = "DELETE FROM ";
  protected ObjectPrivsManager privsManager;
  /**
   * Number of object names joined into one IN list per delete statement.
   */
  private static final int MAX_DELETE = 25;

  public UnassignedObjectsManager(ICS ics)
  {
    super(ics, "UnassignedObjects");
    this.privsManager = new ObjectPrivsManager(ics);
  }

  public void install(String aclList) throws AssetException {
    FTValList list = new FTValList();
    String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");

    String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char");
    String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

    String nullDescriptor = " " + nullValue;
    String notNullDescriptor = " NOT NULL";

    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");

    String idType = "BIGINT";

    list.setValString("colname0", "cs_object");
    list.setValString("colvalue0", varcharValue + "(255)" + notNullDescriptor);

    callCatalogManager(list);
    // The unique index stops two rows from sharing an object name, so the name lookups below find
    // at most one row.
    executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + "cs_object" + ")");

    this.privsManager.install(aclList);
  }

  public void deinstall() throws AssetException
  {
    // Privileges are dropped before the table, the opposite order to install.
    this.privsManager.deinstall();

    FTValList list = new FTValList();

    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);
  }

  /**
   * Returns every row id; moveToRow counts rows from 1, hence i + 1, and the loop ends when
   * moveToRow returns false.
   */
  public String[] getAllPrivIDs() throws AssetException
  {
    IList x = querySQL("SELECT " + "id" + _FROM_ + getTableName());
    try {
      if (x.hasData()) {
        String[] rval = new String[x.numRows()];
        for (int i = 0; x.moveToRow(3, i + 1); ++i) {
          rval[i] = x.getValue("id");
        }
        return rval;
      }
      return new String[0];
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Fetches the privileges before the row; when no row has that id, nothing is written to the
   * stream.
   */
  protected void serializeInstance(String instanceId, ObjectOutput objOut) throws AssetException {
    IWorkflowPrivs privs = this.privsManager.getPrivs(instanceId);

    IList x = querySQL("SELECT " + "cs_object" + _FROM_ + getTableName() + _WHERE_ + "id" + "=" + instanceId);
    try
    {
      if (x.hasData()) {
        String objectName = x.getValue("cs_object");

        objOut.writeObject(objectName);
        objOut.writeObject(privs);
      } else {
        return;
      }
    } catch (Exception e) {
      getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
      e.printStackTrace();
      throw new AssetException(e.getMessage(), false);
    }
  }

  /**
   * Reads in the same order serializeInstance writes: the name first, then the privileges.
   */
  protected void deserializeInstance(ObjectInput objInput) throws AssetException {
    try {
      String objectName = (String)objInput.readObject();
      IWorkflowPrivs privs = (IWorkflowPrivs)objInput.readObject();

      IWorkflowableObject obj = WorkflowableObjectFactory.make(getICS(), objectName);

      setObjectPrivs(obj, privs);
    }
    catch (AssetException e)
    {
      // An AssetException passes through unchanged so its errno is kept; any other failure becomes
      // MIRROR_FAILED.
      throw e;
    } catch (Exception e) {
      getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
      e.printStackTrace();
      throw new AssetException(e.getMessage(), false);
    }
  }

  protected String getRemoteElementName()
    throws AssetException
  {
    return "WorkflowAccessRemoteElement";
  }

  /**
   * Names are quoted and joined in groups of MAX_DELETE. With 60 objects, the loop flushes 25 when
   * the 26th and the 51st arrive, and the final check deletes the last 10. An empty array issues
   * no SQL.
   */
  public void deleteObjects(IWorkflowableObject[] objects)
    throws AssetException
  {
    int i = 0;
    int currCount = 0;
    StringBuffer sb = new StringBuffer();
    while (i < objects.length) {
      if (currCount == MAX_DELETE) {
        deleteRows(sb.toString());
        currCount = 0;
        sb = new StringBuffer();
      }
      if (currCount > 0) sb.append(",");
      sb.append(quoteSQLString(WorkflowableObjectFactory.getName(objects[(i++)])));
      ++currCount;
    }
    if (currCount > 0)
      deleteRows(sb.toString());
  }

  protected void deleteRows(String whereClause) throws AssetException
  {
    // Privileges go first, because their condition selects rows of this table that the next
    // statement removes.
    this.privsManager.deleteObjects(getTableName(), getTableName() + "." + "id", getTableName() + "." + "cs_object" + " IN (" + whereClause + ")");

    executeSQL("DELETE FROM " + getTableName() + _WHERE_ + "cs_object" + " IN (" + whereClause + ")");
  }

  /**
   * Null privileges mean the object's row and privileges are deleted instead.
   */
  public void setObjectPrivs(IWorkflowableObject object, IWorkflowPrivs privs)
    throws AssetException
  {
    if (privs == null) {
      deleteObject(object);
      return;
    }
    String objectString = WorkflowableObjectFactory.getName(object);
    IList x = querySQL("SELECT " + "id" + " FROM " + getTableName() + " WHERE " + "cs_object" + "=" + quoteSQLString(objectString));
    String objectid;
    try {
      if (x.hasData()) {
        x.moveToRow(3, 1);
        objectid = x.getValue("id");
      } else {
        // With no row yet, addrow inserts one and the new id is read back from the newid variable.
        FTValList list = new FTValList();

        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", getTableName());
        list.setValString("cs_object", objectString);
        callCatalogManager(list);
        objectid = getICS().GetVar("newid");
      }
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
    this.privsManager.setPrivs(objectid, privs);
  }

  /**
   * Returns null when no row holds the object's name.
   */
  public IWorkflowPrivs getObjectPrivs(IWorkflowableObject object) throws AssetException
  {
    String objectString = WorkflowableObjectFactory.getName(object);
    IList x = querySQL("SELECT " + "id" + " FROM " + getTableName() + " WHERE " + "cs_object" + "=" + quoteSQLString(objectString));
    try {
      if (!x.hasData()) {
        return null;
      }
      x.moveToRow(3, 1);
      return this.privsManager.getPrivs(x.getValue("id"));
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * An object with no row is left alone; otherwise its privileges are removed before its row.
   */
  public void deleteObject(IWorkflowableObject object) throws AssetException
  {
    String objectString = WorkflowableObjectFactory.getName(object);
    IList x = querySQL("SELECT " + "id" + " FROM " + getTableName() + " WHERE " + "cs_object" + "=" + quoteSQLString(objectString));
    try
    {
      if (x.hasData()) {
        x.moveToRow(3, 1);
        String objectid = x.getValue("id");
        this.privsManager.deleteOwner(objectid);
        FTValList list = new FTValList();

        list.setValString("ftcmd", "deleterow");
        list.setValString("tablename", getTableName());
        list.setValString("id", objectid);

        callCatalogManager(list);
      }
    }
    catch (NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
  }

  public void deleteFunction(String functionName)
    throws AssetException
  {
    this.privsManager.deleteFunction(functionName);
  }
}
