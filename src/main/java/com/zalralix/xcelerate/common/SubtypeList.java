package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Ordered list of subtype names with no duplicates when added through addType or addSubs. Required
 * flags are not kept.
 */
public class SubtypeList implements ISubtypeList, Serializable {

	private static final long serialVersionUID = -4658519125679070464L;

	private Vector vector = new Vector();
	
	private String subtype = null;
		
	/** 
     * Gets all the subtype strings in the list
     * @return A String array of subtypes, empty if the list contains none. 
     **/
    @Override
    public String[] getAllSubtypes() {
        String x;
        String[] rvalVector = new String[vector.size()];
        
        int i = 0;
        for (Enumeration e = vector.elements() ; e.hasMoreElements() ;) {
           x=(String)e.nextElement();
           rvalVector[i++]=x;
        }
    	
        return rvalVector;
    }
    
    /** 
     * Gets the subtypes of the given list as an IList
     * @param Subtypelist  the subtype list
     * @return IList with one "subtypename" column, one row per subtype
     **/
    @Override
    public IList getSubTypeName(ISubtypeList Subtypelist) throws AssetException {

    	// Reads the list passed in, not this one.
    	String[] subtype = Subtypelist.getAllSubtypes();
    	int SublistLength=subtype.length;
    	
        SingleStringList rvallist = new SingleStringList(SublistLength, "subtypename");       
    	for (int r=0;r<SublistLength;r++){
    		rvallist.setRow(r,subtype[r]);			
		}	
        return rvallist;
    }

    
	/**
	 * Adds a Subtype to the list, moving it to the end if already present.
	 * The required status is ignored.
	 */
	@Override
	public void addSubs(String subType, String required) {
		// Removing before adding keeps a single copy at the end, so [a,b] plus a gives [b,a].
		vector.removeElement(subType);
		vector.addElement(subType);
	}

    /**
     * Adds a Subtype to the list, moving it to the end if already present.
     */
    @Override
    public void addType(String subType) {
    	vector.removeElement(subType);
		vector.addElement(subType);
    }

    /**
     * Removes a subtypecode from the set 
     **/
    @Override
    public void deleteType(String subType) {
    	vector.removeElement(subType);
    }
    
    /**
     * Replaces the contents of this list with subtypes read from an ICS
     * variable scope: either prefix:Total with prefix:0..n, or a
     * semicolon-separated list in prefix, where "-none-" stands for an empty subtype.
     * @param ics a current ICS object, like the one in the CSElement methods
     * @param prefix the prefix of the variable, like "Xcelerate:Subtypes"
     **/
    @Override
    public void gather(ICS ics, String prefix) {
       // The list is cleared even when neither variable is set, which leaves it empty.
       vector.clear();
       
       String sNum = ics.GetVar(prefix+":Total");
        if (sNum!=null) {
           // Total must be an integer, or NumberFormatException is thrown. Missing indexed entries
           // are skipped.
           Integer numSubtypes = new Integer(sNum);
           for (int i=0; i<numSubtypes.intValue(); i++) {
		     // Indexed entries are added without dropping duplicates and without mapping "-none-".
		     String subtype = ics.GetVar(prefix+":"+new Integer(i));                       
		     if (subtype != null) {
				vector.addElement(subtype);
			}
           }
		} else {
            String subtypes = ics.GetVar(prefix);
            if (subtypes != null) {
                int i=0;
                while (true) {
                   // "a;;-none-;b" gives a, "" and b, and empty segments are skipped.
                   int j=subtypes.indexOf(";",i);
                   if (j==-1) {
                      String subtype = subtypes.substring(i);
                      if (subtype.length()>0) {
                         if (subtype.equals("-none-"))
                            vector.addElement(new String());
                         else 
                            vector.addElement(subtype);
                      }
                      break;
                   }
                   String subtype = subtypes.substring(i,j);
                   if (subtype.length()>0) {
                      if (subtype.equals("-none-"))
                        vector.addElement(new String());
                      else 
                        vector.addElement(subtype);
                   }
                   i = j+1;
                }
            }
		}
    }
    
   /**
    * Writes the subtypes contained by this list to an ICS
    * variable scope.
    * @param ics a current ICS object, like the one in the CSElement methods
    * @param prefix the prefix of the variable, like "Xcelerate:Subtypes"
    **/
   @Override
   public void scatter(ICS ics, String prefix) {
		String[] stringlist=this.getAllSubtypes();
		int i=0;
		while (i < stringlist.length ) {
		    // Writes prefix:0..n-1 and then prefix:Total, the form gather reads first.
		    ics.SetVar(prefix+":"+new Integer(i),stringlist[i++]);
		}
		Integer total = new Integer(stringlist.length);
   	 	ics.SetVar(prefix+":Total", total.toString());
   }
   
   /** checks whether a subtype is in the list **/
   @Override
   public boolean isInList(String subtype) {      
		return vector.contains(subtype);
   }
  
@Override
public int getNumSubtypes() { return vector.size(); }


// required status is not tracked
@Override
public void addRequired(String Reqired) {
}


@Override
public void deleteRequired(String Reqired) {
}



}
