package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 *  SearchObject class builds the query string for the
 *  metadata search and basic search on assets.
 *  The WHAT list is what type of table columns to display and
 *  the TABLES string in the FROM clause. Where the metadata search
 *  string is part of the WHERE clause.
 *  select WHAT from tables where where1 order by order1 , order2 ..etc
 */
public class SearchObject
{
    /*this holds table column values for
      select portion of the query */
    private String what = null;
    /*this holds table values for from
      clause part of the query */
    private String tables = null;

    /*this holds criteria for where clause */
    private String criteria = null;

    /* this holds value of the order part of
       the query */
    private String orderby = null;

    /* var used to name tables in the query */
    private int tableNumber = 0;

    public SearchObject()
    {
        what = new String();
        tables = new String();
        criteria = new String();
        orderby = new String();
    }


    /**
     * @param whatString table columns
     */
    public void addWhat( String whatString)
    {
        if(whatString !=null)
        {
            if(what.length() !=0)
            {
                what += "," +whatString;
            }
            else
                what += whatString;
        }
    }

    /**
     * adds the specified string to the internal table variable.
     * @param tableString
     * @return the name of the table.
     */
    public String addTable(String tableString)
    {
        String tid = null;
        if(tableString!=null)
        {
            // Aliases run t0, t1, t2 in call order. The counter is never decremented, even by
            // removeTable, so an alias is never handed out twice.
            tid = "t" + tableNumber++;
            if(tables.length()!=0)
                tables += ","+ tableString + " " + tid;
            else
                tables += tableString + " " + tid;
        }
        return tid;
    }

    /**
     * called to remove the specified table from the query
     * @param table one you want to remove from the query
     */
    public void removeTable(String table)
    {
        if(table!=null && table.length() >0)
        {
            String newtables = "";
            // The entry is located by the table name followed by the space that separates it from
            // its alias. Only the first such occurrence is removed.
            int index = tables.indexOf( table + " ");
            if ( index != -1 )
            {
                if (index>0)
                {
                    // Index minus one also drops the comma before the entry. For example, removing
                    // "B" from "A t0,B t1" finds index 5 and keeps "A t0".
                    newtables = tables.substring( 0,  index - 1);
                }
                int endIndex = tables.length();
                if(tables.indexOf(",", index) != -1)
                {
                    endIndex = tables.indexOf(",", index );
                    // Everything from the comma that follows the removed entry is kept, so later
                    // entries survive with their separator. That comma is dropped when the removed
                    // entry was the first one.
                    newtables +=  tables.substring(index > 0 ? endIndex : endIndex + 1, tables.length());
                }
                tables = newtables;
            }
        }
    }

    /**
     * @param criteriaString where clause expression
     */
    public void addCriteria(String criteriaString)
    {
        if (criteriaString != null)
        {
            // Each criterion is wrapped in parentheses before being ANDed, so an OR inside one
            // criterion cannot bind across others. For example: "(a=1) AND (b=2 OR c=3)".
            if(criteria.length() !=0)
                criteria += " AND (" + criteriaString +")";
            else
                criteria +=  "(" + criteriaString +")";
        }
    }

    /**
     * @param orderString  Column to order a result set
     */
    public void addOrder (String orderString)
    {
        if ( orderString != null )
        {
            if ( orderby.length() != 0 )
                orderby += "," + orderString;
            else
                orderby += orderString;
        }
    }

    public String buildQuery(ICS ics) throws AssetException
    {
        String qry = null;
        // A query needs both a select list and a table list. Otherwise the message is logged,
        // errno is set to -12064 and AssetException is thrown; null is never returned.
        if(tables.length() >0 && what.length() > 0)
        {
            qry = new String(" SELECT ");
            qry += what;
            qry +=  " FROM " + tables;
            if(criteria.length() > 0)
                qry += " WHERE " + criteria;
            if(orderby.length() > 0)
                qry += " ORDER BY " + orderby;
            return qry;
        }
        else
        {
            ics.LogMsg("SearchObject.buildquery missing table or what value ");
            ics.SetErrno(XcelErrorCode.INVALID_ASSET_SEARCH);
            throw new AssetException("SearchObject.buildquery missing table or what value");
        }
    }
}
