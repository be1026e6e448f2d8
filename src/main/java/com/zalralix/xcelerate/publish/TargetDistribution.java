/*
 * Holds a distribution as a map from alias name to a set of file specs, and copies it into and out
 * of ICS variables under a name prefix. scatter writes the map as numbered variables and gather
 * rebuilds it from the same layout. Adding the same file spec twice to an alias keeps one entry.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IDistribution;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * WARNING: this class is serializable unless some NON serializable data
 * is added here!!!
 */
public class TargetDistribution implements IDistribution,Serializable{
	

	private static final long serialVersionUID = 2585548138722533827L;
	

    /**
     * Keys are alias names; each value is a Hashtable that uses file specs as both key and value.
     */
    private Hashtable aliasHash=new Hashtable();
    private static final String EMPTY="";


    @Override
    public void scatter(ICS ics, String prefix){
        ics.SetVar(prefix+"Total", Integer.toString(aliasHash.size()));
        Enumeration keys=aliasHash.keys();
        for (int i=0;keys.hasMoreElements();i++){
            String newPrefix=prefix+i;
            String alias=(String)keys.nextElement();
            Hashtable ht=(Hashtable)aliasHash.get(alias);
            ics.SetVar(newPrefix+"alias",alias);
            String newerPrefix=newPrefix+"files";
            ics.SetVar(newerPrefix+"Total",Integer.toString(ht.size()));
            Enumeration keys2=ht.keys();
            for (int j=0;keys2.hasMoreElements();j++){
                String newestPrefix=newerPrefix+j;
                String fileSpec=(String)keys2.nextElement();
                ics.SetVar(newestPrefix, fileSpec);
            }
        }
    }

    @Override
    public void gather(ICS ics,String prefix){
        aliasHash.clear();
        try{
            int count=Integer.parseInt(getVar(ics, prefix+"Total"));
            for (int i=0;i<count;i++){
                String newPrefix=prefix+i;
                String alias=getVar(ics, newPrefix+"alias");
                String newerPrefix=newPrefix+"files";
                int fileCount=Integer.parseInt(ics.GetVar(newerPrefix+"Total"));
                for (int j=0;j<fileCount;j++){
                    String newestPrefix=newerPrefix+j;
                    String fileSpec=getVar(ics, newestPrefix);
                    this.addDistribution(alias, fileSpec);
                }
            }
        }catch(NumberFormatException e){

        }
    }

    /**
     * Turns an unset variable into an empty string.
     */
    private static String getVar(ICS ics, String varname){
        String value=ics.GetVar(varname);
        if (value==null)
            return EMPTY;
        return value;
    }








    //return the aliases
    @Override
	public String[] getAliases(){
        String[] rval=new String[this.aliasHash.size()];
        int i=0;
        Enumeration keys=aliasHash.keys();
        while (keys.hasMoreElements()){
            rval[i++]=(String)keys.nextElement();
        }
        return rval;
    }

    //add an alias and file spec to the distribution
    @Override
	public void addDistribution(String alias, String filespec){
        // The file set for an alias is created when the alias is first used.
        Hashtable ht=(Hashtable)aliasHash.get(alias);
        if (ht==null){
            ht=new Hashtable();
            aliasHash.put(alias,ht);
        }
        ht.put(filespec, filespec);
    }

    //Clear the alias hash
    @Override
	public void clearDistribution(){
       aliasHash.clear();
    }


    //retrieve files for an alias
    @Override
	public String[] getFileSpecs(String alias){
        Hashtable ht=(Hashtable)aliasHash.get(alias);
        // An unknown alias gives an empty array.
        if (ht==null)
            return new String[0];
        String[] rval=new String[ht.size()];
        int i=0;
        Enumeration keys=ht.keys();
        while (keys.hasMoreElements()){
            rval[i++]=(String)keys.nextElement();
        }
        return rval;
    }
}
