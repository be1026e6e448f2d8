package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 *This seed allows you to find list of dimension records in your database for a
 * particular site with a given subtype (Locale by default).
 * <table border="1">
 * <tr>
 * <td bgcolor='#C0C0C0' width='20%'>
 * Variable</td>
 * <td bgcolor='#C0C0C0' width="95%">
 * Description</td>
 * </tr>
 * <tr>
 * <td width="20%">SITEID</td>
 * <td width="95%">1) The site id of the site whose dimension records
 * are listed</td>
 * </tr>
 * </table>
 * <p>
 * The following arguments are optional:
 * <p>
 * <table border="1">
 * <tr>
 * <td bgcolor='#C0C0C0' width='20%'>
 * Variable</td>
 * <td bgcolor='#C0C0C0' width="95%">
 * Description</td>
 * </tr>
 * <tr>
 * <td width="20%"> LIST</td>
 * <td width="95%"> Provide the list name to which dimension records should be
 * copied to.</td>
 * </tr>
 * <tr>
 * <td width="20%"> SUBTYPE</td>
 * <td width="95%"> The subtype of the dimension records, Locale if not
 * given.</td>
 * </tr>
 * </table>
 * <table border="1">
 * <tr>
 * <td width="20%">
 * id</td>
 * <td width="95%">
 * The id of the dimension record.</td>
 * </tr>
 * <tr>
 * <td width="20%">
 * name</td>
 * <td width="95%">The name of the dimension record.</td>
 * </tr>
 * <tr>
 * <td width="20%">
 * description</td>
 * <td width="95%">The description of the dimension record.</td>
 * </tr>
 * <tr>
 * <td width="20%">
 * subtype</td>
 * <td width="95%">The subtype of the dimension record.</td>
 * </tr>
 * </table>
 * @samplecall The following XML illustrates a sample call to the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE NAME="Dimension"> <SITEID VALUE="173137677" /> <LIST VALUE="dmList" />
 *             </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplecall--> <!--samplereturn--> The following XML illustrates a
 *             sample return from the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE> <![CDATA[ <REASON VALUE="success" /> <ERROR VALUE="0" /> <CALL
 *             VALUE="DimensionSeed" /> <PARAMS> <ID VALUE="173276379" /> <NAME VALUE="DE"
 *             /> <DESCRIPTION VALUE="Germany" /> <ID VALUE="173275271" /> <NAME VALUE="IT"
 *             /> <DESCRIPTION VALUE="Italy" /> </PARAMS> <RESULT VALUE="success" /> ]]>
 *             </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplereturn-->
 *
 */
public class DimensionSeed extends RAEBaseSeed {
    /**
     * sDone is a constant for the closing tag returned by worker() to
     * indicate successful execution.
     */
    private static final String sDone="<!--DimensionSeed worker done-->";
    /**
     * SEEDNAME holds the name of this seed, and is used to identify the
     * current point of control if raising an error. This should match
     * the seed classname.
     **/
    private static final String SEEDNAME=" DimensionSeed ";
    /**TABLES holds all tables involved in this query**/

    private static final String TABLES="Dimension,AssetPublication";

    public String Execute(FTValList vIn,FTValList vOut){
        return super.Execute(vIn,vOut);
    }
    /**
     * Worker Implementation of this seed.
     * Intended to be accessed from the superclass implementation of the
     * ICS callable.
     */
    protected String worker(ICS ics, FTValList vIn,String[] listnames, ftStatusCode code){
        try {
            StringBuilder sqlbuff=null;
            // The join keeps only dimension records published to the given site, matched through
            // AssetPublication.assetid.
            sqlbuff=new StringBuilder("SELECT d.id, d.name, d.description,d.subtype FROM Dimension d, AssetPublication p WHERE d.id=p.assetid");
            String siteId=getRequiredString(vIn,"SITEID");
       //without a site id there is nothing to query
            if (siteId==null) {
                ERRMESG+=SEEDNAME+"Error getting SITEID parameter ";
                ics.SetErrno(XcelErrorCode.MISSING_PUBLICATION);
                raeCode.setError(ics.GetErrno());
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand(SEEDNAME);
                ics.LogMsg(ERRMESG+ERRNO+ics.GetErrno());
                return raeCode.getString();
            }
            // SITEID is parsed to a long before it goes into the SQL, so only a number reaches the
            // query. Surrounding spaces are trimmed, so " 123 " works, while "12a" throws and is
            // reported through the catch block.
            sqlbuff.append(" and p.pubid=").append(Long.parseLong(siteId.trim()));
            String dimentionList=getOptionalString(vIn,"LIST");
            if (dimentionList==null){
                dimentionList="dimList";
                // The default list name is written back into vIn, so later readers of vIn see
                // "dimList".
                vIn.setValString("LIST",dimentionList);
            }
            //Default is Locale
            String subtype=getOptionalString(vIn,"SUBTYPE");
            if (subtype==null) {
                subtype="Locale";
                // The default subtype is written back into vIn as well, so later readers see
                // "Locale".
                vIn.setValString("SUBTYPE",subtype);
            }
            // Single quotes in SUBTYPE are doubled so the value stays inside the SQL string
            // literal. For example, O'Neil becomes 'O''Neil'.
            sqlbuff.append(" and d.subtype='").append(subtype.replace("'", "''")).append("'");
            // Records with status 'VO' are excluded.
            sqlbuff.append(" and d.status!='VO'");
            StringBuffer errstr=new StringBuffer();
            IList outlist=ics.SQL(TABLES,sqlbuff.toString(),dimentionList,-1, true,errstr);
            // An empty result is reported as a failure, not as success with an empty list.
            if (outlist==null || !outlist.hasData()){
                ERRMESG+=SEEDNAME+" No Data returned ";
                raeCode.setError(ics.GetErrno());
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand(SEEDNAME);
                ics.LogMsg(ERRMESG+ERRNO+ics.GetErrno());
                return raeCode.getString();
            }
            addListToOutput(ics,outlist,dimentionList,"0");
            // The rows reach the caller through addListToOutput. The return value is only the done
            // marker.
            return sDone;
        }
        catch (Exception e){
            // A parse error or SQL exception is reported as failure with errno from ics and no
            // done marker.
            EXCPMESG+=SEEDNAME+e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);
            ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();
        }
    }
}
