/*
 * Stores workflow function privileges in a catalog table, one row per workflow, function, state
 * and allowed flag, with the roles of that row held as a comma separated list. install creates the
 * table and a unique index on those four columns, and deinstall drops it. getPrivs expands each
 * row into one WorkflowPriv per role, while setPrivs does the reverse, grouping privileges by
 * function and state through LocalKey and writing one row per group and flag. The delete methods
 * remove rows by workflow, function or state id, each first checked as a number.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Enumeration;
import java.util.Hashtable;

public class WorkflowPrivManager extends BaseTable {
    private static final String WORKFLOWPRIVTABLE = "FunctionPrivs";

    private static final String idField = "id";
    private static final String functionField = "functionid";
    private static final String ownerIDField = "workflowid";
    private static final String stateField = "stateid";
    private static final String roleField = "acl";
    private static final String allowedField = "allowed";

    public WorkflowPrivManager(ICS ics) {
        super(ics, WORKFLOWPRIVTABLE);
    }

    /**
     * Only the state column is nullable, so a privilege row may have no state; the allowed flag is
     * a one character column holding Y or N.
     */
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
        String roleType = varcharValue + "(255)";
        String stateType = "BIGINT";
        String booleanType = charValue + "(1)"; // char("Y")

        list.setValString("colname0", ownerIDField);
        list.setValString("colvalue0", idType + notNullDescriptor);
        list.setValString("colname1", functionField);
        list.setValString("colvalue1", idType + notNullDescriptor);
        list.setValString("colname2", roleField);
        list.setValString("colvalue2", roleType + notNullDescriptor);
        list.setValString("colname3", stateField);
        list.setValString("colvalue3", stateType + nullDescriptor);
        list.setValString("colname4", allowedField);
        list.setValString("colvalue4", booleanType + notNullDescriptor);

        callCatalogManager(list);

        // The unique index leaves the role column out, so all roles sharing workflow, function,
        // state and flag have to be stored in a single row, which is what setPrivs does.
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + functionField + "," + stateField + "," + allowedField + ")");
    }

    public void deinstall() throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /**
     * Reads the privileges of the given workflow, one entry per role of each row.
     */
    public IWorkflowPrivs getPrivs(String ownerID) throws AssetException {
        WorkflowPriv wp = null;
        WorkflowPrivs wsl = new WorkflowPrivs();

        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toSQLNumber(ownerID));

        try {
            // Rows are read from 1 upward until moveToRow finds no more.
            for (int i = 0; x.moveToRow(3, i + 1); i++) {
                String roles = x.getValue(roleField);
                String[] role = parseList(roles);
                String function = x.getValue(functionField);
                String state = x.getValue(stateField);
                // Only Y counts as allowed; any other stored value reads as forbidden.
                boolean allowed = stringToBoolean(x.getValue(allowedField));

                for (int j = 0; j < role.length; j++) {
                    wp = new WorkflowPriv();
                    wp.setRole(role[j]);
                    wp.setFunctionID(function);
                    // An empty state column leaves stateID null, which is how state-less
                    // privileges are matched by WorkflowPrivs.getPriv.
                    if (state != null && state.length() > 0) {
                        wp.setStateID(state);
                    }
                    wp.setAllowed(allowed);

                    wsl.add(wp);
                }
            }
        } catch (NoSuchFieldException ex) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(ex.getMessage());
        }
        return wsl;
    }

    /**
     * Splits on commas without trimming: a first pass counts the pieces, one more than the commas,
     * and a second pass copies them. "admin,editor" gives count 2 and ["admin", "editor"], "a,"
     * gives ["a", ""], and an empty string gives an empty array.
     */
    private static String[] parseList(String x) {
        if (x.length() == 0) {
            return new String[0];
        }

        int i = 0;
        int j = 0;
        int count = 0;

        for (;;) {
            j = x.indexOf(",", i);
            count++;

            if (j == -1) {
                break;
            }
            i = j + 1;
        }

        String rval[] = new String[count];

        count = 0;
        i = 0;

        while (true) {
            j = x.indexOf(",", i);
            if (j == -1) {
                rval[count] = x.substring(i);
                break;
            }
            rval[count++] = x.substring(i, j);
            i = j + 1;
        }

        return rval;
    }

    public static boolean stringToBoolean(String x) {
        if (x.equals("Y")) {
            return true;
        }
        return false;
    }

    public static String booleanToString(boolean x) {
        return x ? "Y" : "N";
    }

    /**
     * Also used by setPrivs to clear a workflow before rewriting it.
     */
    public void deleteOwner(String ownerID) throws AssetException {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toSQLNumber(ownerID));
    }

    /**
     * Replaces the privileges of the given workflow; roles sharing function, state
     * and allowed flag are stored in one row as a comma separated list.
     */
    public void setPrivs(String ownerID, IWorkflowPrivs sitelist) throws AssetException {
        // Old rows go first so the new rows cannot clash with the unique index and no stale
        // privilege survives.
        deleteOwner(ownerID);

        FTValList list = new FTValList();

        list.setValString("ftcmd", "addrows");
        list.setValString("tablename", getTableName());

        IWorkflowPriv[] privs;
        int i;

        i = 0;

        privs = sitelist.getAllPrivs();

        Hashtable allowedTable = new Hashtable();
        Hashtable disallowedTable = new Hashtable();

        // Each privilege lands in the allowed or the forbidden table by its flag, and roles with
        // the same function and state are joined; for example admin and editor allowed on function
        // 7, state 3, plus guest forbidden there, become one Y row with roles admin,editor and one
        // N row with guest.
        for (; i < privs.length; i++) {
        	LocalKey lk = new LocalKey(privs[i].getFunctionID(), privs[i].getStateID());
            if (privs[i].getAllowed()) {
                appendRole(allowedTable, lk, privs[i].getRole());
            } else {
                appendRole(disallowedTable, lk, privs[i].getRole());
            }
        }

        // i restarts at 0 and runs on through both loops, so allowed and forbidden rows share one
        // suffix sequence without gaps.
        i = 0;

        for (Enumeration enoom = allowedTable.keys(); enoom.hasMoreElements();) {
            LocalKey lk = (LocalKey) enoom.nextElement();

            list.setValString(ownerIDField + i, ownerID);
            list.setValString(roleField + i, (String) allowedTable.get(lk));
            list.setValString(functionField + i, lk.getFunctionID());
            String state = lk.getStateID();
            // A null state sets no state value for that row.
            if (state != null) {
                list.setValString(stateField + i, state);
            }
            list.setValString(allowedField + i, booleanToString(true));
            i++;
        }

        for (Enumeration enoom = disallowedTable.keys(); enoom.hasMoreElements();) {
            LocalKey lk = (LocalKey) enoom.nextElement();
            list.setValString(ownerIDField + i, ownerID);
            list.setValString(roleField + i, (String) disallowedTable.get(lk));
            list.setValString(functionField + i, lk.getFunctionID());
            String state = lk.getStateID();
            if (state != null) {
                list.setValString(stateField + i, state);
            }
            list.setValString(allowedField + i, booleanToString(false));
            i++;
        }

        // Nothing is added when sitelist holds no privileges, so the workflow is left with no
        // rows.
        if (i > 0) {
            callCatalogManager(list);
        }
    }

    /**
     * Appends role to the comma list stored under lk, starting the list on first use; the role
     * order follows the order in which privileges arrive.
     */
    private static void appendRole(Hashtable ht, LocalKey lk, String role) {
        String currentRole = (String) ht.get(lk);
        if (currentRole == null) {
            currentRole = role;
        } else {
            currentRole += "," + role;
        }

        ht.put(lk, currentRole);
    }

    public void deleteFunction(String functionID) throws AssetException {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + functionField + "=" + toSQLNumber(functionID));
    }

    public void deleteState(String stateID) throws AssetException {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + stateField + "=" + toSQLNumber(stateID));
    }

    /**
     * Accepts only text Long.parseLong can read and returns it reprinted, so ids are embedded in
     * SQL as plain integers.
     */
    private static String toSQLNumber(String x) throws AssetException {
        try {
            return String.valueOf(Long.parseLong(x));
        } catch (NumberFormatException ex) {
            throw new AssetException("Invalid id: " + x);
        }
    }
    
    /**
     * Groups privileges by function and state in setPrivs; a null stateID equals only another null
     * stateID, and functionID must not be null since hashCode and equals dereference it.
     */
    public class LocalKey {
       private String functionID;

       private String stateID;


       public LocalKey(String functionID, String stateID) {
           super();
           this.functionID = functionID;
           this.stateID = stateID;
       }

       public String getFunctionID() {
           return functionID;
       }

       public String getStateID() {
           return stateID;
       }
       
       
       public int hashCode() {
          if (stateID == null) {
               return functionID.hashCode();
          } else {
               return functionID.hashCode() + stateID.hashCode();
          }
       }


       public boolean equals(Object o) {
         if (!(o instanceof LocalKey)) {
           return false;
         }

         LocalKey lk = (LocalKey) o;
         
         if ((stateID != null && lk.stateID == null) || (stateID == null && lk.stateID != null)) {
           return false;
         }
           
         if (stateID != null && !stateID.equals(lk.stateID)) {
           return false;
         }   

         return functionID.equals(lk.functionID);
        }

    }
    
    
}
