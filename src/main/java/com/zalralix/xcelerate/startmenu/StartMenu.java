package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.common.PublicationCache;
import com.zalralix.xcelerate.common.RolesTable;
import com.zalralix.xcelerate.common.SitesTable;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default implementation of IStartMenu. The data for the start menu consists of a table of menu items. Each item has
 * various properties such as name which are fields in the table. Each item is identified by its id (the primary key in
 * the table).
 */
public class StartMenu extends ComplexObjectTable implements IStartMenu {

  /*************/
  /* CONSTANTS */
  /*************/

  private static final String STARTMENUTABLE = "StartMenu"; // name of the start menu table
  private static final String idField = "id"; // field (attribute) name for item id field
  private static final String uidField = "fw_uid"; // field (attribute) name for item uid field
  private static final String nameField = "cs_name"; // field (attribute) name for item name field
  private static final String descriptionField = "cs_description"; // field name for item description
  private static final String assetTypeField = "cs_assettype"; // field name for item asset type
  private static final String assetSubtypeField = "cs_assetsubtype"; // field name for item asset subtype
  private static final String processInputFormField = "cs_processform"; // field name for processChoice input form
  private static final String participantInputFormField = "cs_partform"; // field name for participantChoice input form
  private static final String siteAffinityInputFormField = "cs_saform"; // field name for siteAffinity input form
  private static final String itemTypeField = "cs_itemtype";  // field name for item type

  /**************/
  /* INITIALIZE */
  /**************/

  /**
   * Construct an instance of the StartMenu.
   * @param ics The ICS context.
   * @throws AssetException If anything goes wrong.
   */
  public StartMenu(ICS ics) throws AssetException {

    // Super the parent class with the start menu table name...
    super(ics, STARTMENUTABLE);

    // Create an instance of all the parts of the start menu class, setup from the columns
    // in the different tables...
    legalArgManager = new LegalArgManager(ics);
    // Two SitesTable instances back separate tables: StartMenu_Sites holds the sites where an item
    // is legal, and StartMenu_SChoices holds the site choices offered by the item.
    legalSiteManager = new SitesTable(ics, STARTMENUTABLE + "_Sites");
    legalRoleManager = new RolesTable(ics, STARTMENUTABLE + "_Roles");
    processManager = new ProcessChoiceManager(ics);
    participantManager = new ParticipantChoiceManager(ics);
    siteManager = new SitesTable(ics, STARTMENUTABLE + "_SChoices");
    argumentManager = new ArgumentManager(ics);
    userManager = UserManagerFactory.make(ics);
  }

  /*************/
  /* METHODS   */
  /*************/

  /**
   * Install the start menu (create the tables/columns and perform any other needed initialization).
   *
   * @param aclList A list of ACLs that objects in this table should be assigned to.
   * @throws AssetException
   */
  public void install(String aclList) throws AssetException {
    FTValList list = new FTValList();
    String nullClause = XcelProperties.getRequiredProperty(getICS(), "cc.null");
    String varcharType = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    String charType = XcelProperties.getRequiredProperty(getICS(), "cc.char");
    // The value is not used; only the property lookup is performed.
    XcelProperties.getRequiredProperty(getICS(), "cc.primary");

    // The leading space lets the null clause be appended straight after a column type;
    // notNullClause carries its own space.
    nullClause = " " + nullClause;
    String notNullClause = " NOT NULL";

    // Make the new start menu table (CreateTable)...
    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");

    // Create the individual fields in the start menu...
    String intType = "BIGINT";
    // Name field.
    String nameClause = varcharType + "(64)";
    // Description field.
    String descriptionClause = varcharType + "(255)";
    // Asset type field.
    String assetTypeClause = varcharType + "(32)";
    // Asset subtype field.
    String assetSubtypeClause = varcharType + "(64)";
    // Input form fields.
    String processInputFormClause = charType + "(1)";
    String uidClause = varcharType + "(255)";

    list.setValString("colname0", nameField);
    list.setValString("colvalue0", nameClause + notNullClause);
    list.setValString("colname1", descriptionField);
    list.setValString("colvalue1", descriptionClause + nullClause);
    list.setValString("colname2", assetTypeField);
    list.setValString("colvalue2", assetTypeClause + notNullClause);
    // The three input-form columns hold one character each, the N/A/R code from formToString.
    list.setValString("colname3", processInputFormField);
    list.setValString("colvalue3", processInputFormClause + notNullClause);
    list.setValString("colname4", participantInputFormField);
    list.setValString("colvalue4", processInputFormClause + notNullClause);
    list.setValString("colname5", siteAffinityInputFormField);
    list.setValString("colvalue5", processInputFormClause + notNullClause);
    // Item type is nullable. The unique index created after the table covers name plus item type,
    // so one name can exist once per item type.
    list.setValString("colname6", itemTypeField);
    list.setValString("colvalue6", varcharType + "(32)" + nullClause);
    list.setValString("colname7", assetSubtypeField);
    list.setValString("colvalue7", assetSubtypeClause + nullClause);
    list.setValString("colname8", uidField);
    list.setValString("colvalue8", uidClause + nullClause);

    // Call the catalog manager...
    callCatalogManager(list);

    // Create unique start menu name + type index...
    executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true)
               + " ON " + getTableName() + " (" + nameField + "," + itemTypeField + ")");

    // Install other start menu component tables, too...
    legalArgManager.install(aclList);
    // Component tables are installed after the main table. Notification registration comes last.
    legalSiteManager.install(aclList);
    legalRoleManager.install(aclList);
    processManager.install(aclList);
    participantManager.install(aclList);
    siteManager.install(aclList);
    argumentManager.install(aclList);

    // Register to be notified on site, asset type and process deletes...
    registerForNotify();
  }

  /**
   * Deinstall the start menu (drop tables, delete rows, etc.)
   *
   * @throws AssetException
   */
  public void deinstall() throws AssetException {
    AssetException ae = null;

    // Attempt to remove every component table, keeping the last failure to rethrow afterwards...
    try {
      // Each component is attempted even after an earlier one fails. Only the last AssetException
      // is kept and rethrown.
      legalArgManager.deinstall();
    } catch (AssetException e) {
      ae = e;
    }
    try {
      legalSiteManager.deinstall();
    } catch (AssetException e) {
      ae = e;
    }
    try {
      legalRoleManager.deinstall();
    } catch (AssetException e) {
      ae = e;
    }
    try {
      processManager.deinstall();
    } catch (AssetException e) {
      ae = e;
    }
    try {
      participantManager.deinstall();
    } catch (AssetException e) {
      ae = e;
    }
    try {
      siteManager.deinstall();
    } catch (AssetException e) {
      ae = e;
    }
    try {
      argumentManager.deinstall();
    } catch (AssetException e) {
      ae = e;
    }
    // Remove the table schema.
    FTValList list = new FTValList();
    // The main table is dropped once every component has been attempted, whatever their outcome,
    // and before any saved failure is rethrown.
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);

    if (ae != null) {
      throw ae;
    }
    // De-register the site, asset type and process delete notifications...
    deregisterForNotify();
  }

  /**
   * Write serialized form of the whole object. Called by ObjectStore.
   * @param instanceId id for the StartMenu instance.
   * @param objOut The Serializable interface stub to warp the object.
   * @throws AssetException  On bad thing happenning :).
   */
  protected void serializeInstance(String instanceId, ObjectOutput objOut) throws AssetException {
    // If no row has this id, getMenuItem returns an empty item, and that empty item is what gets
    // written.
    IStartMenuItem x = getMenuItem(instanceId);

    try {
      objOut.writeObject(x);
    } catch (Exception e) {
      getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
      e.printStackTrace();
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Read serialized form of the whole object. Called by ObjectStore.
   * @param objInput The Serializable interface stub to unwarp the object.
   * @throws AssetException  On bad thing happening :).
   */
  protected void deserializeInstance(ObjectInput objInput) throws AssetException {
    try {
      // setMenuItem inserts when the deserialized item has no ID and updates the row with that ID
      // otherwise.
      IStartMenuItem x = (IStartMenuItem) objInput.readObject();
      // Install the new object.
      setMenuItem(x);
    } catch (AssetException e) {
      throw e;
    } catch (Exception e) {
      getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
      e.printStackTrace();
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * This method is for the remote objects. It returns the element for a
   * particular install.
   */
  protected String getRemoteElementName() throws AssetException {
    return "StartMenuRemoteElement";
  }

  /**
   * Create a new StartMenuItem object and return a handle to it.
   *
   * @return The StartMenuItem.
   */
  public IStartMenuItem createMenuItem() {
    return new StartMenuItem();
  }

  /**
   * Get the menu item having the specified id.
   *
   * @param id The menu item id.
   * @return The StartMenuItem, or an empty one if no item with the specified id is found.
   * @throws AssetException If anything goes wrong.
   */
  public IStartMenuItem getMenuItem(String id) throws AssetException {
    String query = "select * from " + getTableName() + " where " + idField + " = ?";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
    stmt.setElement(0, getTableName(), idField);
    StatementParam param = stmt.newParam();
    // id must parse as a long; a null or non-numeric id throws NumberFormatException before any
    // query runs.
    param.setLong(0, Long.parseLong(id));
    IList x = getICS().SQL(stmt, param, true);

    // Check to make sure that the start menu item exists...
    if (!x.hasData()) {
      // A missing item yields an empty StartMenuItem, never null.
      return (new StartMenuItem());
    } else {
      // Rows are 1-based; this positions on the first (only) row for the id.
      x.moveToRow(3, 1);

      // The result of this lookup is discarded.
      getMenuItemName("Recommendation", "Search");

      // Make a new start menu item and fill it!
      IStartMenuItem sMenuItem = buildMenuItem(x);
      return (sMenuItem);
    }
  }

  /**
   * Get the menu item having the specified name.
   *
   * @param name The menu item name.
   * @param itemType The menu item type.
   * @return The StartMenuItem, or an empty one if no item with the specified name is found.
   * @throws AssetException If anything goes wrong.
   */
  public IStartMenuItem getMenuItemName(String name, String itemType) throws AssetException {

    String query = "SELECT * FROM " + getTableName() + " WHERE " + nameField + " = ? AND " + itemTypeField + " = ? ";
    PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
    stmt.setElement(0, getTableName(), nameField);
    stmt.setElement(1, getTableName(), itemTypeField);
    StatementParam param = stmt.newParam();
    param.setString(0, name);
    param.setString(1, itemType);
    IList x = getICS().SQL(stmt, param, true);

    // Check to make sure that the start menu item exists...
    if (!x.hasData()) {
      return (new StartMenuItem());
    } else {
      // The unique index on name and item type means at most one row can match here.
      x.moveToRow(3, 1);

      // Make a new start menu item and fill it!
      IStartMenuItem sMenuItem = buildMenuItem(x);

      return (sMenuItem);
    }
  }

  /**
   * Returns an array of IStartMenuItem objects matching the specified selection criteria, with legal arguments matching
   * the supplied arg names, in name order.
   *
   * @param itemType   On which item type to filter.
   * @param assetType  On which asset type to filter.
   * @param assetSubtype On which asset subtype to filter.
   * @param siteID     On which site to filter.
   * @param inputArguments The input arguments to match.
   * @param workflowChoiceArguments Filter on the workflow choice input form.
   * @param participantChoiceArguments Filter on the participant choice input form.
   * @param siteChoiceArguments Filter on the site choice input form.
   * @return The array of matching IStartMenuItems.
   * @throws AssetException If anything goes wrong.
   */  
  public IStartMenuItem[] getMatchingItems(
            String itemType,
            String assetType,
            String assetSubtype,
            String siteID,
  		    String[] inputArguments,
		      boolean workflowChoiceArguments,
		      boolean participantChoiceArguments,
      		boolean siteChoiceArguments)
    throws AssetException {

    StringBuffer sb = new StringBuffer();
    StringBuffer tables = new StringBuffer();
    String tn = getTableName();
    String tnq = tn + ".";
    tables.append(tn);
    sb.append(" WHERE ")
      .append(tnq)
      .append(processInputFormField)
      .append("!=");
    // Input-form filter: with the flag set, items whose form is "N" (0) are excluded; otherwise
    // items whose form is "R" (2) are excluded. So true keeps "A" and "R" items, and false keeps
    // "N" and "A" items.
    if (workflowChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }
    sb.append(" AND ")
      .append(tnq)
      .append(participantInputFormField)
      .append("!=");
    if (participantChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }
    sb.append(" AND ")
      .append(tnq)
      .append(siteAffinityInputFormField)
      .append("!=");
    if (siteChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }

    if (assetType != null) {
      sb.append(" AND ");
      sb.append(tnq)
        .append(assetTypeField)
        .append("=")
        .append(quoteSQLString(assetType));
    }
    // An item with no asset subtype matches any requested subtype. An item with a different,
    // non-null subtype is excluded.
    if (assetSubtype != null) {
      sb.append(" AND (");
      sb.append(tnq)
        .append(assetSubtypeField)
        .append("=")
        .append(quoteSQLString(assetSubtype))
        .append(" OR ")
        .append(tnq)
        .append(assetSubtypeField)
        .append(" IS NULL)");
    }

    if (itemType != null) {
      sb.append(" AND ");
      sb.append(tnq)
        .append(itemTypeField)
        .append("=")
        .append(quoteSQLString(itemType));
    }

    // Inner join to the legal-sites table: an item matches when it has a row for this site or a
    // row with a NULL site. An item with no legal-site rows at all is dropped. siteID must parse
    // as a long.
    if (siteID != null) {
      String st = legalSiteManager.getTableName();
      String stq = st + ".";
      tables.append("," + st);
      sb.append(" AND ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(stq)
        .append(legalSiteManager.getOwnerColumn())
        .append(" AND (")
        .append(stq)
        .append(legalSiteManager.getSiteColumn())
        .append("=")
        .append(Long.parseLong(siteID))
        .append(" OR ")
        .append(stq)
        .append(legalSiteManager.getSiteColumn())
        .append(" IS NULL)");
    }

    // Add legal role filter
    String userID = userManager.getLoginUserID();
    String[] roles = siteID == null ? new String[0] : userManager.getUserRoles(userID, siteID).getRoles();
    // Roles are those of the logged-in user for siteID. When the user has roles, only items with a
    // legal-role row naming one of those roles, or a NULL role, are kept. As with sites, items
    // with no role rows are dropped by the join.
    if (roles.length > 0) {
      String st = legalRoleManager.getTableName();
      String stq = st + ".";
      tables.append("," + st);
      sb.append(" AND ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(stq)
        .append(legalRoleManager.getOwnerColumn())
        .append(" AND (")
        .append(stq)
        .append(legalRoleManager.getRoleColumn())
        .append(" IN (");
      int i = 0;

      while (i < roles.length) {
        if (i > 0) {
          sb.append(",");
        }

        sb.append(quoteSQLString(roles[i++]));
      }

      sb.append(") OR ")
        .append(stq)
        .append(legalRoleManager.getRoleColumn())
        .append(" IS NULL)");
    }

    // Filter on legal Arguments.
    if (inputArguments != null) {
      StringBuffer myBuffer = new StringBuffer();
      int j = 0;

      while (j < inputArguments.length) {
        if (j > 0) {
          myBuffer.append(",");
        }

        myBuffer.append(quoteSQLString(inputArguments[j++]));
      }
      // Excludes every item that has a required legal argument (usage flag from
      // usageToString(true)) outside the supplied names. The owner and arg columns are
      // unqualified, so they bind to the legal-argument table inside the subquery, while the item
      // id is correlated to the outer row. For example, with inputs {"a","b"}, an item whose
      // required arguments are a and c is dropped, but an item with a required and c optional is
      // kept.
      sb.append(" AND NOT EXISTS")
        .append(" (SELECT * FROM ")
        .append(legalArgManager.getTableName())
        .append(" WHERE ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(legalArgManager.getOwnerColumn())
        .append(" AND ");
      // j now equals inputArguments.length. With an empty array the NOT IN clause is left out, so
      // any item with at least one required argument is excluded.
      if (j > 0) {
        sb.append(legalArgManager.getArgColumn())
          .append(" NOT IN (")
          .append(myBuffer)
          .append(") AND ");
      }
      sb.append(legalArgManager.getUsageColumn()).append("=")
        .append(quoteSQLString(LegalArgManager.usageToString(true)))
        .append(")");

      String st = legalArgManager.getTableName();
      // Each input argument adds its own alias (t0, t1, ...) of the legal-argument table, so an
      // item must have a legal-argument row for every input. For example, two inputs give
      // "StartMenu,<legalArgTable> t0,<legalArgTable> t1". The match uses LIKE, so % and _ in an
      // input act as wildcards.
      for (j = 0; j < inputArguments.length; j++) {

        String st2 = "t" + j;
        String st2q = st2 + ".";
        tables.append("," + st + " " + st2);
        sb.append(" AND ")
          .append(tnq)
          .append(idField)
          .append("=")
          .append(st2q)
          .append(legalArgManager.getOwnerColumn());
          sb.append(" AND ")
            .append(st2q)
            .append(legalArgManager.getArgColumn())
            .append(" LIKE ")
            .append(quoteSQLString(inputArguments[j]));
      }
    }

    // Comma-joined names of the extra tables joined into the query, with the leading comma
    // stripped, or "" when none are joined. The legal-argument table is named once here even when
    // it is joined under several aliases.
    String extraTables = (siteID != null ? "," + legalSiteManager.getTableName() : "") +
                         (roles.length > 0 ? "," + legalRoleManager.getTableName() : "") +
                         (inputArguments != null ? "," + legalArgManager.getTableName() : "");
    extraTables = Utilities.goodString(extraTables) ? extraTables.substring(1) : "";
    // DISTINCT is needed because the site, role and argument joins can return one item several
    // times, for example when both a site-specific row and a NULL-site row match. lowername is
    // selected so the ORDER BY column appears in the select list, which SELECT DISTINCT requires
    // on many databases. Sorting on it makes the ordering case-insensitive.
    IList x = querySQL("SELECT DISTINCT " + tnq + "*,lower(" + tnq + nameField + ") as lowername FROM " + tables + sb + " ORDER BY lowername ASC", extraTables);
    // The result array is sized from the row count, and the loop fills it in query order.
    IStartMenuItem[] rval = new IStartMenuItem[x.numRows()];
    int k = 0;
    while (x.moveToRow(3, k + 1)) {
      rval[k++] = buildMenuItem(x);
    }
    return (rval);
  }

 /**
   * Returns a List of light weight IStartMenuItem objects matching the specified selection criteria, in name order.  
   * This is a performance enhancement for user that only require displaying or browsing 
   * start menu items.  No start menu configuration recommendations are returned.
   * 
   * @param itemTypes    Comma-separated item types to filter on
   * @param siteID       On which site to filter.
   * @param roles        Fileter on the users roles
   * @param workflowChoiceArguments Filter on the workflow choice input form.
   * @param participantChoiceArguments Filter on the participant choice input form.
   * @param siteChoiceArguments Filter on the site choice input form.
   * @return The list of matching IStartMenuItems.
   * @throws AssetException If anything goes wrong.
   */
  public List<IStartMenuItem> getLightWeightMatchingItems(String itemTypes,
          String siteID,
          String[] roles,
          boolean workflowChoiceArguments,
          boolean participantChoiceArguments,
          boolean siteChoiceArguments) throws AssetException {

                // roles is supplied by the caller and must be non-null; an empty array skips the
                // role filter. itemTypes is split on commas into an IN list, for example "a,b"
                // gives IN ('a','b').
                List<IStartMenuItem> result = new ArrayList<IStartMenuItem>();
  		StringBuilder select = new StringBuilder();
                StringBuilder from = new StringBuilder();
                StringBuilder where = new StringBuilder();
                StringBuilder tables = new StringBuilder();

                String tn = getTableName();
                String tnq = tn + ".";
                tables.append(tn);
                
                // Only the columns read by buildLightWeightMenuItem are selected. Any field added
                // to that builder must also be added to this list, or getValue will throw
                // NoSuchFieldException.
                select.append("SELECT DISTINCT ").append(tnq).append(idField).append(",")
                        .append(tnq).append(nameField).append(",")
                        .append(tnq).append(descriptionField).append(",")
                        .append(tnq).append(assetTypeField).append(",")
                        .append(tnq).append(itemTypeField).append(",")
                        .append(tnq).append(assetSubtypeField)
                        .append(",lower(").append(tnq).append(nameField).append(") as lowername ");
                
                where.append(" WHERE ")
                  .append(tnq)
                  .append(processInputFormField)
                  .append("!=");
                if (workflowChoiceArguments) {
                  where.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
                } else {
                  where.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
                }
                where.append(" AND ")
                  .append(tnq)
                  .append(participantInputFormField)
                  .append("!=");
                if (participantChoiceArguments) {
                  where.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
                } else {
                  where.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
                }
                where.append(" AND ")
                  .append(tnq)
                  .append(siteAffinityInputFormField)
                  .append("!=");

                if (siteChoiceArguments) {
                  where.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
                } else {
                  where.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
                }

                /**
                 * Chop up the start menu items list...
                 */
                if (itemTypes != null) {
                  where.append(" AND ");
                  where.append(tnq).append(itemTypeField);
                  where.append(" in (");
                  String[] types = itemTypes.split(",");
                  for (int i = 0; i < types.length; i++) {
                      if (i > 0) {
                          where.append(",");
                      }
                      where.append(quoteSQLString(types[i]));
                  }
                  where.append(")");

                }




                if (siteID != null) {
                  String st = legalSiteManager.getTableName();
                  String stq = st + ".";
                  tables.append(",").append(st);
                  where.append(" AND ").append(tnq).append(idField)
                          .append("=").append(stq).append(legalSiteManager.getOwnerColumn())
                          .append(" AND (").append(stq).append(legalSiteManager.getSiteColumn())
                          .append("=").append(Long.parseLong(siteID)).append(" OR ").append(stq)
                          .append(legalSiteManager.getSiteColumn()).append(" IS NULL)");
                }

                // Add legal role filter
                if (roles.length > 0) {
                  String st = legalRoleManager.getTableName();
                  String stq = st + ".";
                  tables.append(",").append(st);
                  where.append(" AND ").append(tnq).append(idField).append("=")
                          .append(stq).append(legalRoleManager.getOwnerColumn())
                          .append(" AND (").append(stq)
                          .append(legalRoleManager.getRoleColumn())
                          .append(" IN (");
                  int i = 0;

                  while (i < roles.length) {
                    if (i > 0) {
                      where.append(",");
                    }

                    where.append(quoteSQLString(roles[i++]));
                  }

                  where.append(") OR ")
                    .append(stq)
                    .append(legalRoleManager.getRoleColumn())
                    .append(" IS NULL)");
                }

                /**
                 * Add the from tables...
                 */
                from.append(" FROM ").append(tables);

                /**
                 * Build the entire thing
                 */
                StringBuilder query = new StringBuilder();
                // Items with the same name sort by item type, since the unique index allows one
                // name under several item types.
                query.append(select).append(from).append(where).append(" ORDER BY lowername,cs_itemtype ASC");

                /**
                 * Execute query and build the list of light weight start menu items we return...
                 */
                IList x = querySQL(query.toString());

                // Rows are 1-based; the loop stops when moveToRow fails past the last row.
                for (int k = 0; (x.moveToRow(3, k + 1)); k++) {
                        result.add(buildLightWeightMenuItem(x));
                }

                /**
                 * Done!
                 */
                return result;
  }



  // Local methods...

  // Build a StartMenuItem from fields in the current row of an IList.
  private IStartMenuItem buildMenuItem (IList x) throws AssetException {
    StartMenuItem smi = new StartMenuItem();
    String temp;

    // try block for getting column 'not a value' exception...
    try {
      // Set the ID for the menu item...
      String id = x.getValue(idField);
      smi.setID(id);
      smi.setName(x.getValue(nameField));
      smi.setUid(x.getValue(uidField));
      temp = x.getValue (descriptionField);
      // Empty description, subtype and item type values are left unset rather than stored as "".
      if (temp != null && temp.length() > 0) {
        smi.setDescription(temp);
      }
      smi.setAssetType(x.getValue(assetTypeField));
      temp = x.getValue(assetSubtypeField);
      if (temp != null && temp.length() > 0) {
        smi.setAssetSubtype(temp);
      }
      temp = x.getValue(itemTypeField);
      if (temp != null && temp.length() > 0 ) {
        smi.setItemType(temp);
      }
      smi.setProcessInputForm(stringToForm(x.getValue(processInputFormField)));
      smi.setParticipantInputForm(stringToForm(x.getValue(participantInputFormField)));
      smi.setSiteAffinityInputForm(stringToForm(x.getValue(siteAffinityInputFormField)));

      // Each component manager is queried separately by item id, so building a full item issues
      // several more lookups per row.
      smi.setLegalSites(legalSiteManager.getSites(id));
      smi.setLegalRoles(legalRoleManager.getRoles(id));
      smi.setLegalArguments(legalArgManager.getArgs(id));
      smi.setWorkflowChoices(processManager.getProcesses(id));
      smi.setParticipantChoices(participantManager.getParticipants(id));
      smi.setSiteChoices(siteManager.getSites(id));
      smi.setArguments(argumentManager.getArgs(id));

    } catch (NoSuchFieldException e) {
      // A missing column is reported as errno -12001 and rethrown as AssetException.
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }

    return (smi);
  }

   /**
   * Build a Light weight StartMenuItem from fields in the current row of an IList.  This is 
   * a performance enhancement for when a list of start menu items only needs to be 
   * displayed and no start menu configuration options are required.
   * @param x The list positioned at the row to read.
   * @return The light weight start menu item.
   * @throws AssetException If a column is missing.
   */
  private IStartMenuItem buildLightWeightMenuItem (IList x) throws AssetException {
    StartMenuItem smi = new StartMenuItem();
    String temp;

    // try block for getting column 'not a value' exception...
    try {
      String id = x.getValue(idField);
      smi.setID(id);
      smi.setName(x.getValue(nameField));
      temp = x.getValue (descriptionField);
      if (temp!=null && temp.length() > 0)
        smi.setDescription(temp);
      smi.setAssetType(x.getValue(assetTypeField));
      temp = x.getValue(assetSubtypeField);
      if (temp!=null && temp.length() > 0)
        smi.setAssetSubtype(temp);
      temp = x.getValue(itemTypeField);
      if (temp != null && temp.length() > 0 ) {
        smi.setItemType(temp);
      }
      // The light-weight item loads only process choices and arguments. Uid, input forms, legal
      // sites, roles, arguments, participant choices and site choices stay unset.
      smi.setWorkflowChoices(processManager.getProcesses(id));
      smi.setArguments(argumentManager.getArgs(id));

    } catch (NoSuchFieldException e) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }

    return (smi);
  }


  /**
   * Create/Update the specified StartMenuItem.
   *
   * @param item The menu item to be set.
   * @throws AssetException
   */
  public void setMenuItem(IStartMenuItem item) throws AssetException {
    PublicationCache pc = new PublicationCache(getICS());
    // Set the fields of the menu item row.
    FTValList list = new FTValList();
    list.setValString("tablename", getTableName());
    list.setValString(nameField, item.getName());
    String desc = item.getDescription();
    // Null optional fields are omitted from the row list. On update, updaterowNullColumns below
    // governs how those omitted columns are written.
    if (desc != null) {
      list.setValString(descriptionField, desc);
    }
    list.setValString(assetTypeField, item.getAssetType());
    String subtype = item.getAssetSubtype();
    if (subtype != null) {
      list.setValString(assetSubtypeField, subtype);
    }
    String itemType = item.getItemType();
    if (itemType != null) {
      list.setValString(itemTypeField, itemType);
    }
    list.setValString(processInputFormField, formToString(item.getProcessInputForm()));
    list.setValString(participantInputFormField, formToString(item.getParticipantInputForm()));
    list.setValString(siteAffinityInputFormField, formToString(item.getSiteAffinityInputForm()));
    // Generate uuid if null.
    String uid = item.getUid();
    // Every stored row gets a uid. A uid generated here is written to the table only; the passed
    // item object keeps its original value.
    if (!Utilities.goodString(uid)) {
            uid = Utilities.generateUUID();
    }
    list.setValString(uidField, uid);
    // A null id means a new item: addrow inserts it, and the generated key is read back from the
    // "newid" variable. Otherwise the existing row is rewritten by id.
    String id = item.getID();
    if (id == null) {
      list.setValString("ftcmd", "addrow");
      callCatalogManager(list);
      id = getICS().GetVar("newid");
    } else {
      list.setValString(idField, id);
      list.setValString("ftcmd", "updaterow2");
      // Set the updaterowNullColumns property to honor the null values
      // of the description, asset subtype and item type fields.
      list.setValString("updaterowNullColumns", descriptionField+","+assetSubtypeField+","+itemTypeField);
      callCatalogManager(list);
    }
 // Set the rest of the fields...
    legalSiteManager.setSites(id, item.getLegalSites(), pc);
    legalRoleManager.setRoles(id, item.getLegalRoles());
    legalArgManager.setArgs(id, item.getLegalArguments());
    processManager.setProcesses(id, item.getWorkflowChoices());
    participantManager.setParticipants(id, item.getParticipantChoices());
    siteManager.setSites(id, item.getSiteChoices(), pc);
    argumentManager.setArgs(id, item.getArguments());
  }

  /**
   * Delete the specified menu item.
   *
   * @param id The menu item id.
   * @throws AssetException If anything goes wrong.
   */
  public void deleteItem(String id) throws AssetException {
    // Component rows are removed before the main row. The final parseLong both checks that id is
    // numeric and produces the value placed in the SQL.
    legalArgManager.deleteOwner(id);
    legalSiteManager.deleteOwner(id);
    legalRoleManager.deleteOwner(id);
    processManager.deleteOwner(id);
    participantManager.deleteOwner(id);
    siteManager.deleteOwner(id);
    argumentManager.deleteOwner(id);
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField + "=" + Long.parseLong(id));
  }

  /**
   * Delete the specified workflow process choice.
   *
   * @param processID The process id of the workflow to be deleted.
   * @throws AssetException
   */
  public void deleteWorkflowProcess(String processID) throws AssetException {
    // Find and delete the corresponding participant choices...
    IList startmenus = processManager.getStartMenusUsingProcess(processID);
    // Participant choices of every item that uses the process are deleted first. The owner lookup
    // goes through processManager, so it must run before the process choice itself is removed.
    try {
      for (int i = 0; startmenus.moveToRow(3, i+1); i++) {
        String owner = startmenus.getValue(processManager.getOwnerColumn());
        participantManager.deleteOwner(owner);
      }
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
    }
    // Delete the process choice...
    processManager.deleteProcess(processID);

    flushTable();
  }

  /**
   * Delete the specified workflow participant choice.
   *
   * @param participantUserID The user id of the participant to be deleted.
   * @throws AssetException
   */
  public void deleteWorkflowParticipant(String participantUserID) throws AssetException {
    // Find and delete the specified participant choice...
    participantManager.deleteParticipant(participantUserID);

    flushTable();
  }

  /**
   * @param itemType On which item type to filter.
   * @param assetType On which asset type to filter.
   * @param assetSubtype On which asset subtype to filter.
   * @param siteID On which site to filter or to filter on no site.
   * @return IList
   * @throws AssetException If anything goes wrong.
   */
  public IList getAllStartItems(String itemType, String assetType, String assetSubtype, String siteID) throws AssetException {
    StringBuffer sb = new StringBuffer();
    StringBuffer tables = new StringBuffer();
    String tn = getTableName();
    String tnq = tn + ".";
    // The delimiter starts empty, so the first condition after WHERE gets no leading AND; every
    // later one does.
    String delimiter = new String();
    tables.append(tn);
    // The WHERE keyword is added only when itemType, assetType, assetSubtype or siteID is given.
    if ((itemType != null) || (assetType != null) || (assetSubtype != null) || (siteID != null)) {
      sb.append(" WHERE ");
      if (siteID != null) {
        String st = legalSiteManager.getTableName();
        String stq = st + ".";
        tables.append("," + st);
        sb.append(tnq)
          .append(idField)
          .append("=")
          .append(stq)
          .append(legalSiteManager.getOwnerColumn())
          .append(" AND (")
          .append(stq)
          .append(legalSiteManager.getSiteColumn())
          .append("=")
          .append(Long.parseLong(siteID))
          .append(" OR ")
          .append(stq)
          .append(legalSiteManager.getSiteColumn())
          .append(" IS NULL)");
        delimiter = " AND ";
      }
      if (itemType != null) {
        sb.append(delimiter)
          .append(" ")
          .append(tnq)
          .append(itemTypeField)
          .append("=")
          .append(quoteSQLString(itemType));
        delimiter = " AND ";
      }
      if (assetType != null) {
        sb.append(delimiter)
          .append(" ")
          .append(tnq)
          .append(assetTypeField)
          .append("=")
          .append(quoteSQLString(assetType));
        delimiter = " AND ";
      }
      if (assetSubtype != null) {
        // Here an empty subtype selects only items with no subtype, and a non-empty one needs an
        // exact match. Unlike the matching queries, there is no NULL fallback.
        if (assetSubtype.length() == 0) {
          sb.append(delimiter)
            .append(" ")
            .append(tnq)
            .append(assetSubtypeField)
            .append(" IS NULL");
        }
        else {
          sb.append(delimiter)
            .append(" ")
            .append(tnq)
            .append(assetSubtypeField)
            .append("=")
            .append(quoteSQLString(assetSubtype));
        }
      }
    }

    StringBuffer sql = new StringBuffer();
    sql.append("SELECT ").append(tnq).append(idField).append(" AS id,");
    sql.append(tnq).append(nameField).append(" AS name,");
    sql.append("lower(").append(tnq).append(nameField).append(") as lowername,");
    sql.append(tnq).append(descriptionField).append(" AS description,");
    sql.append(tnq).append(assetTypeField).append(" AS assettype,");
    sql.append(tnq).append(assetSubtypeField).append(" AS assetsubtype,");
    sql.append(tnq).append(itemTypeField).append(" AS itemtype FROM ");
    sql.append(tables).append(sb);
    sql.append(" ORDER BY lowername ASC");
    return querySQL(sql.toString());
  }


  /**
   * Returns an IList containing the start menu items matching the supplied arg names, filtered on any supplied
   * criteria, in name order. The result includes columns for id, name, lowername, description, assettype,
   * assetsubtype and itemtype.
   *
   * @param itemType   On which item type to filter.
   * @param assetType  On which asset type (or comma-separated asset types) to filter.
   * @param assetSubtype On which asset subtype to filter.
   * @param siteID     On which site to filter.
   * @param inputArguments The input arguments to match.
   * @param workflowChoiceArguments Filter on the workflow choice input form.
   * @param participantChoiceArguments Filter on the participant choice input form.
   * @param siteChoiceArguments Filter on the site choice input form.
   * @return The IList of matching start menu items.
   * @throws AssetException If anything goes wrong.
   */
  public IList getMatchingStartItems(
                String itemType,
                String assetType,
                String assetSubtype,
                String siteID,
                String[] inputArguments,
                boolean workflowChoiceArguments,
                boolean participantChoiceArguments,
                boolean siteChoiceArguments)
    throws AssetException {

    StringBuffer sb = new StringBuffer();
    StringBuffer tables = new StringBuffer();
    String tn = getTableName();
    String tnq = tn + ".";
    tables.append(tn);
    // Same input-form filter as in getMatchingItems; the three flags must keep the same meaning
    // across these query methods.
    sb.append(" WHERE ")
      .append(tnq)
      .append(processInputFormField)
      .append("!=");
    if (workflowChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }
    sb.append(" AND ")
      .append(tnq)
      .append(participantInputFormField)
      .append("!=");
    if (participantChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }
    sb.append(" AND ")
      .append(tnq)
      .append(siteAffinityInputFormField)
      .append("!=");
    if (siteChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }

    if (assetType != null) {
      sb.append(" AND ");
      // Comma-separated asset types become an IN list, for example "a,b" gives IN ('a','b').
      // String.split drops trailing empty strings, so a value like "a," yields one element and
      // takes the equality branch with the whole string unchanged.
      if (assetType.indexOf(',') != -1) {
        String[] assetTypes = assetType.split(",");
        if (assetTypes.length > 1) {
          sb.append(tnq)
          .append(assetTypeField)
          .append(" IN (");
          int i = 0;
          while (i < assetTypes.length) {
            sb.append(quoteSQLString(assetTypes[i]));
            i++;
            if (i < assetTypes.length)
              sb.append(",");
          }
          sb.append(")");
        }
      	else {
          sb.append(tnq)
          .append(assetTypeField)
          .append("=")
          .append(quoteSQLString(assetType));
        }
      }
      else {
        sb.append(tnq)
        .append(assetTypeField)
        .append("=")
        .append(quoteSQLString(assetType));
      }
    }
    if (assetSubtype != null) {
      sb.append(" AND (");
      sb.append(tnq)
        .append(assetSubtypeField)
        .append("=")
        .append(quoteSQLString(assetSubtype))
        .append(" OR ")
        .append(tnq)
        .append(assetSubtypeField)
        .append(" IS NULL)");
    }

    if (itemType != null) {
      sb.append(" AND ");
      sb.append(tnq)
        .append(itemTypeField)
        .append("=")
        .append(quoteSQLString(itemType));
    }

    if (siteID != null) {
      String st = legalSiteManager.getTableName();
      String stq = st + ".";
      tables.append("," + st);
      sb.append(" AND ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(stq)
        .append(legalSiteManager.getOwnerColumn())
        .append(" AND (")
        .append(stq)
        .append(legalSiteManager.getSiteColumn())
        .append("=")
        .append(Long.parseLong(siteID))
        .append(" OR ")
        .append(stq)
        .append(legalSiteManager.getSiteColumn())
        .append(" IS NULL)");
    }

    // Add legal role filter
    String userID = userManager.getLoginUserID();
    String[] roles = siteID == null ? new String[0] : userManager.getUserRoles(userID, siteID).getRoles();
    if (roles.length > 0) {
      String st = legalRoleManager.getTableName();
      String stq = st + ".";
      tables.append("," + st);
      sb.append(" AND ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(stq)
        .append(legalRoleManager.getOwnerColumn())
        .append(" AND (")
        .append(stq)
        .append(legalRoleManager.getRoleColumn())
        .append(" IN (");
      int i = 0;

      while (i < roles.length) {
        if (i > 0) {
          sb.append(",");
        }

        sb.append(quoteSQLString(roles[i++]));
      }

      sb.append(") OR ")
        .append(stq)
        .append(legalRoleManager.getRoleColumn())
        .append(" IS NULL)");
    }

    // Filter on legal Arguments.
    if (inputArguments != null) {
      StringBuffer myBuffer = new StringBuffer();
      int j = 0;

      while (j < inputArguments.length) {
        if (j > 0) {
          myBuffer.append(",");
        }

        myBuffer.append(quoteSQLString(inputArguments[j++]));
      }
      // Same required-argument exclusion and per-argument alias joins as in getMatchingItems.
      sb.append(" AND NOT EXISTS")
        .append(" (SELECT * FROM ")
        .append(legalArgManager.getTableName())
        .append(" WHERE ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(legalArgManager.getOwnerColumn())
        .append(" AND ");
      if (j > 0) {
        sb.append(legalArgManager.getArgColumn())
          .append(" NOT IN (")
          .append(myBuffer)
          .append(") AND ");
      }
      sb.append(legalArgManager.getUsageColumn()).append("=")
        .append(quoteSQLString(LegalArgManager.usageToString(true)))
        .append(")");

      String st = legalArgManager.getTableName();
      for (j = 0; j < inputArguments.length; j++) {

        String st2 = "t" + j;
        String st2q = st2 + ".";
        tables.append("," + st + " " + st2);
        sb.append(" AND ")
          .append(tnq)
          .append(idField)
          .append("=")
          .append(st2q)
          .append(legalArgManager.getOwnerColumn());
          sb.append(" AND ")
            .append(st2q)
            .append(legalArgManager.getArgColumn())
            .append(" LIKE ")
            .append(quoteSQLString(inputArguments[j]));
      }
    }

    // Column aliases (id, name, lowername, description, assettype, assetsubtype, itemtype) are the
    // names callers read from the returned IList. DISTINCT removes duplicates created by the
    // joins.
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT DISTINCT ");
    sql.append(tnq);
    sql.append(idField);
    sql.append(" AS id,");
    sql.append(tnq);
    sql.append(nameField).append(" AS name,");
    sql.append("lower(");
    sql.append(tnq);
    sql.append(nameField);
    sql.append(") AS lowername,");
    sql.append(tnq);
    sql.append(descriptionField);
    sql.append(" AS description,");
    sql.append(tnq);
    sql.append(assetTypeField);
    sql.append(" AS assettype,");
    sql.append(tnq);
    sql.append(assetSubtypeField);
    sql.append(" AS assetsubtype,");
    sql.append(tnq);
    sql.append(itemTypeField);
    sql.append(" AS itemtype FROM ");
    sql.append(tables).append(sb).append(" ORDER BY lowername ASC");
    IList x = querySQL(sql.toString());
        return (x);
  }

  /**
   * @param itemType On which item type to filter.
   * @param siteID On which site to filter.
   * @param inputArguments The input arguments to match.
   * @param workflowChoiceArguments Filter on the workflow choice input form.
   * @param participantChoiceArguments Filter on the participant choice input form.
   * @param siteChoiceArguments Filter on the site choice input form.
   * @return IList
   * @throws AssetException If anything goes wrong.
   */
  public IList getMatchingAssetTypes(
      String itemType,
      String siteID,
      String[] inputArguments,
      boolean workflowChoiceArguments,
      boolean participantChoiceArguments,
      boolean siteChoiceArguments)
    throws AssetException {

    StringBuffer sb = new StringBuffer();
    StringBuffer tables = new StringBuffer();
    String tn = getTableName();
    String tnq = tn + ".";
    tables.append(tn);
    sb.append(" WHERE ")
      .append(tnq)
      .append(processInputFormField)
      .append("!=");
    if (workflowChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    }
    else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }
    sb.append(" AND ")
      .append(tnq)
      .append(participantInputFormField)
      .append("!=");
    if (participantChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }
    sb.append(" AND ")
      .append(tnq)
      .append(siteAffinityInputFormField)
      .append("!=");
    if (siteChoiceArguments) {
      sb.append(quoteSQLString(formToString(IStartMenuItem.NOT_ALLOWED)));
    } else {
      sb.append(quoteSQLString(formToString(IStartMenuItem.REQUIRED)));
    }

    if ( itemType != null) {
      sb.append(" AND ");
      sb.append(tnq)
        .append(itemTypeField)
        .append("=")
        .append(quoteSQLString(itemType));
    }

    if (siteID != null) {
      String st = legalSiteManager.getTableName();
      String stq = st + ".";
      tables.append("," + st);
      sb.append(" AND ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(stq)
        .append(legalSiteManager.getOwnerColumn())
        .append(" AND (")
        .append(stq)
        .append(legalSiteManager.getSiteColumn())
        .append("=")
        .append(Long.parseLong(siteID))
        .append(" OR ")
        .append(stq)
        .append(legalSiteManager.getSiteColumn())
        .append(" IS NULL)");
    }

    // Add legal role filter
    String userID = userManager.getLoginUserID();
    String[] roles = siteID == null ? new String[0] : userManager.getUserRoles(userID, siteID).getRoles();
    if (roles.length > 0) {
      String st = legalRoleManager.getTableName();
      String stq = st + ".";
      tables.append("," + st);
      sb.append(" AND ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(stq)
        .append(legalRoleManager.getOwnerColumn())
        .append(" AND (")
        .append(stq)
        .append(legalRoleManager.getRoleColumn())
        .append(" IN (");
      int i = 0;

      while (i < roles.length) {
        if (i > 0) {
          sb.append(",");
        }

        sb.append(quoteSQLString(roles[i++]));
      }

      sb.append(") OR ")
        .append(stq)
        .append(legalRoleManager.getRoleColumn())
        .append(" IS NULL)");
    }

    // Filter on legal Arguments.
    if (inputArguments != null) {
      StringBuffer myBuffer = new StringBuffer();
      int j = 0;

      while (j < inputArguments.length) {
        if (j > 0) {
          myBuffer.append(",");
        }

        myBuffer.append(quoteSQLString(inputArguments[j++]));
      }
      // Same legal-argument filtering as in getMatchingItems.
      sb.append(" AND NOT EXISTS")
        .append(" (SELECT * FROM ")
        .append(legalArgManager.getTableName())
        .append(" WHERE ")
        .append(tnq)
        .append(idField)
        .append("=")
        .append(legalArgManager.getOwnerColumn())
        .append(" AND ");
      if (j > 0) {
        sb.append(legalArgManager.getArgColumn())
          .append(" NOT IN (")
          .append(myBuffer)
          .append(") AND ");
      }
      sb.append(legalArgManager.getUsageColumn()).append("=")
        .append(quoteSQLString(LegalArgManager.usageToString(true)))
        .append(")");

      String st = legalArgManager.getTableName();
      for (j = 0; j < inputArguments.length; j++) {

        String st2 = "t" + j;
        String st2q = st2 + ".";
        tables.append("," + st + " " + st2);
        sb.append(" AND ")
          .append(tnq)
          .append(idField)
          .append("=")
          .append(st2q)
          .append(legalArgManager.getOwnerColumn());
          sb.append(" AND ")
            .append(st2q)
            .append(legalArgManager.getArgColumn())
            .append(" LIKE ")
            .append(quoteSQLString(inputArguments[j]));
      }
    }

    // Returns each asset type once across all matching items, sorted case-insensitively.
    IList x = querySQL("SELECT DISTINCT " + tnq + assetTypeField +  " AS assettype,"
      + "lower(" + tnq + assetTypeField + ") AS lowername FROM "
      + tables + sb + " ORDER BY lowername ASC");

    return x;
  }

  /**
   * Returns an IList containing the workflow process choices for the start menu item with the specified id.
   *
   * @param id The menu item id.
   * @return IList of the matching process choices.
   * @throws AssetException
   */
  public IList getMatchingProcessChoices(String id) throws AssetException {
    return processManager.getMatchingProcessChoices(id);
  }

  /**
   * Returns an IList containing the participant choices for the start menu item with the specified id.
   *
   * @param id The menu item id.
   * @return IList of the matching participant choices.
   * @throws AssetException
   */
  public IList getMatchingParticipantChoices(String id) throws AssetException {
    return participantManager.getMatchingParticipantChoices(id);
  }

  /**
   * Returns an IList containing the arguments for the start menu item with the specified id.
   *
   * @param id The menu item id.
   * @return IList of the matching arguments.
   * @throws AssetException
   */
  public IList getMatchingArguments(String id) throws AssetException {
    return argumentManager.getMatchingArguments(id);
  }

  /*************/
  /* INSTANCES */
  /*************/

  /*
   *  These contain the objects which manage the different data elements for
   *  each row in the table.
   */
  private LegalArgManager legalArgManager;        // manager for which component arguments are legal
  private SitesTable legalSiteManager;     // manager for which components the sites are legal
  private RolesTable legalRoleManager;     // manager for which components the roles are legal
  private ProcessChoiceManager processManager;        // manager for process/participant pool workflow choices
  private ParticipantChoiceManager participantManager; // manager for legal participants
  private SitesTable siteManager;          // manager for site choice
  private ArgumentManager argumentManager;        // manager of item arguments
  private IUserManager userManager;        // The user manager.

  /***********/
  /* PRIVATE */
  /***********/

  /*
   *  These are utility methods, used to convert between the stored single-character
   *  representation of "form type" and its int value.
   */

  private String formToString(int form) {
    // Stored single-character codes are 0 = "N", 1 = "A", 2 = "R". Any other int yields null. The
    // code returned here must stay the inverse of stringToForm, because rows are written with one
    // and read with the other.
    switch (form) {
                case IStartMenuItem.NOT_ALLOWED: return "N";
                case IStartMenuItem.ALLOWED: return "A";
                case IStartMenuItem.REQUIRED: return "R";
    }

    return null;
  }

  /**
   * Inverse of formToString. Any code other than N, A or R maps to -1.
   */
  private int stringToForm(String f) {
    if (f.equals("N")) {
      return (IStartMenuItem.NOT_ALLOWED);
    }
    if (f.equals("A"))         {
      return (IStartMenuItem.ALLOWED);
    }
    if (f.equals("R"))                {
      return (IStartMenuItem.REQUIRED);
    }
    return (-1);
  }

  // Register and deregister for notification.

  private void registerForNotify() throws AssetException {

    // Each registration uses a new notifier bound to this ICS. deregisterForNotify mirrors the
    // same three kinds.
    StartMenuNotifySiteDelete smnsd = new StartMenuNotifySiteDelete(getICS());

    smnsd.register();

    StartMenuNotifyAssetTypeDelete smnad = new StartMenuNotifyAssetTypeDelete(getICS());
    smnad.register();

    StartMenuNotifyProcessDelete pd = new StartMenuNotifyProcessDelete(getICS());
    pd.register();

  }

  private void deregisterForNotify() throws AssetException {

    // Mirrors registerForNotify: site, asset type and process delete notifications.
    StartMenuNotifySiteDelete smnsd = new StartMenuNotifySiteDelete(getICS());
    smnsd.deregister();

    StartMenuNotifyAssetTypeDelete smnad = new StartMenuNotifyAssetTypeDelete(getICS());
    smnad.deregister();

    StartMenuNotifyProcessDelete pd = new StartMenuNotifyProcessDelete(getICS());
    pd.deregister();

  }
}
