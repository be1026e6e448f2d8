/*
 * Stores target distributions in the PubTarget_Distribution table as rows of owner id, alias and
 * file spec. Loading groups the rows into a TargetDistribution, and saving replaces all rows of an
 * owner with the contents of an IDistribution. Owner ids must parse as long integers before they
 * are put into SQL.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IDistribution;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

public class TargetDistributionManager extends BaseTable {



    private static final String tableName="PubTarget_Distribution";
    private static final String idField="id";
    private static final String ownerIDField="cs_ownerid";
    private static final String aliasField="cs_aliasname";
    private static final String filespecField="cs_filespec";


    public TargetDistributionManager(ICS ics) throws AssetException  {
        super(ics,tableName);
    }


    /**
     * Creates the three columns through the catalog manager; the file spec column uses the size
     * from the cc.maxvarcharsize property.
     */
    public void install(String aclList) throws AssetException {
        FTValList list=new FTValList();

        String nullValue = XcelProperties.getProperty(getICS(), "cc.null");
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String maxvarchar=XcelProperties.getRequiredProperty(getICS(),"cc.maxvarcharsize");
        XcelProperties.getRequiredProperty(getICS(), "cc.primary");

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        list.setValString("colname0", ownerIDField);
        list.setValString("colvalue0", "BIGINT" + notNullDescriptor);

        list.setValString("colname1", aliasField);
        list.setValString("colvalue1", varcharValue + "(64)"+ notNullDescriptor);

        list.setValString("colname2", filespecField);
        list.setValString("colvalue2", varcharValue + "(" + maxvarchar +")"+ notNullDescriptor);


        this.callCatalogManager(list);

         // make an index on ownerIDField, aliasField
         executeSQL("CREATE INDEX I"+getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + aliasField + ")");
    }

    public void deinstall() throws AssetException{
        AssetException ae=null;
        int errcode=0;

        FTValList list=new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        this.callCatalogManager(list);

        if (ae!=null){
            getICS().SetErrno(errcode);
            throw ae;
        }
    }


    /**
     * An owner with no rows gets an empty distribution. A missing column sets errno to
     * MISSING_FIELD and throws.
     */
    public IDistribution getDistribution(String ownerid) throws AssetException{
        IList x=querySQL("SELECT * FROM "+getTableName()+" WHERE "+ownerIDField+"="+checkOwnerID(ownerid));
        TargetDistribution rval=new TargetDistribution();
        if (!x.hasData())
            return rval;
        try{
            for (int i=0;x.moveToRow(3,i+1);i++){
                String alias=x.getValue(aliasField);
                String filespec=x.getValue(filespecField);
                rval.addDistribution(alias, filespec);
            }
            return rval;
        }catch(NoSuchFieldException e){
             getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
             throw new AssetException(e.getMessage());
        }
    }


    /**
     * Deletes all rows of the owner, then writes one numbered column set per alias and file spec
     * pair. For example, an alias with two specs fills cs_ownerid0 to cs_filespec1.
     */
    public void setDistribution(String ownerid, IDistribution ts) throws AssetException{



        deleteOwner(ownerid);

        FTValList list=new FTValList();
        list.setValString("tablename", getTableName());
        list.setValString("ftcmd", "addrows");

        int k=0;

        String[] aliases=ts.getAliases();
        for (int i=0;i<aliases.length;i++){
            String[] filespecs=ts.getFileSpecs(aliases[i]);
            for (int j=0;j<filespecs.length;j++){
                list.setValString(ownerIDField+k, ownerid);
                list.setValString(aliasField+k, aliases[i]);
                list.setValString(filespecField+k, filespecs[j]);
                k++;
            }
        }

        // With no pairs, the owner is left with no rows and no addrows call is made.
        if (k>0)
            this.callCatalogManager(list);
    }


    /**
     * Removes this alias for every owner, not just one.
     */
    public void deleteAlias(String alias) throws AssetException{
        executeSQL("DELETE FROM "+getTableName()+" WHERE "+aliasField+"="+quoteSQLString(alias));
    }

    public void deleteOwner(String ownerID) throws AssetException{
        executeSQL("DELETE FROM "+getTableName()+" WHERE "+ownerIDField+"="+checkOwnerID(ownerID));
    }

    /**
     * Rejects any id that Long.parseLong cannot read, so only numeric ids reach the SQL text.
     */
    private String checkOwnerID(String ownerid) throws AssetException{
        try{
            Long.parseLong(ownerid);
            return ownerid;
        }catch(NumberFormatException e){
            throw new AssetException("Invalid owner id: "+ownerid);
        }
    }

}
