/*
 * Holds a set of satellite ids and copies it to and from ICS variables named with a prefix plus
 * "Total" and a numeric index.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISatellites;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class TargetSatellites implements ISatellites,Serializable{
	

	private static final long serialVersionUID = -6414358643065570047L;
	

    /**
     * Ids are used as both key and value, so adding an id twice keeps one entry.
     */
    private Hashtable satids=new Hashtable();
    private static final String EMPTY="";


    @Override
    public void scatter(ICS ics, String prefix){
        // For prefix "s" with two ids, this sets sTotal=2, s0 and s1, in Hashtable enumeration
        // order.
        ics.SetVar(prefix+"Total", Integer.toString(satids.size()));
        int i=0;
        Enumeration keys=satids.keys();
        while (keys.hasMoreElements()){
            String satid=(String)keys.nextElement();
            ics.SetVar(prefix+i,satid);
            i++;
        }
    }

    @Override
    public void gather(ICS ics,String prefix){
        try{
            int count=Integer.parseInt(getVar(ics, prefix+"Total"));
            for (int i=0;i<count;i++){
                String satid=getVar(ics, prefix+i);
                addSatellite(satid);
            }
        }catch(NumberFormatException e){
        
        }
    }

    private static String getVar(ICS ics, String varname){
        String value=ics.GetVar(varname);
        if (value==null)
            return EMPTY;
        return value;
    }



    @Override
    public String[] getSatellites(){
        String[] rval=new String[satids.size()];
        int i=0;
        Enumeration keys=satids.keys();
        while (keys.hasMoreElements()){
            rval[i++]=(String)keys.nextElement();
        }
        return rval;
    }

    @Override
    public void addSatellite(String satID){
        satids.put(satID,satID);
    }

    @Override
    public void deleteSatellite(String satID){
        satids.remove(satID);
    }

    @Override
    public void clearSatellites(){
        satids.clear();
    }
   
}
