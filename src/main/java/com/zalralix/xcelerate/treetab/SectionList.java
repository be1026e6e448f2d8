package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISectionList;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles a list of Sections
 */
public class SectionList implements Serializable, ISectionList {

    private static final long serialVersionUID = 2212631796766423388L;
    /**
     * sections maps each name to its index in sectionVector. Every method below updates both
     * together, so any change to order must touch both.
     */
    private Hashtable sections = new Hashtable();
    private Vector sectionVector = new Vector();
	
	
	/**
     * Scatter the list into the ICS object that is passed in
     * 
     * @param ics
     *            the ICS variable to scatter into
     * @param prefix
     *            the prefix to write
     */
	 public void scatter(final ICS ics, final String prefix) {
	        // Writes <prefix>sectionTotal and then each section under <prefix>section0, section1,
	        // ... For example, prefix "t" with two sections gives tsectionTotal=2, tsection0name
	        // and tsection1name.
	        ics.SetVar(prefix + "section" + "Total", Integer.toString(sectionVector.size()));
	        for (int i = 0; i < sectionVector.size(); i++) {
	            final ISection section = (ISection) sectionVector.elementAt(i);
	            section.scatter(ics, prefix + "section" + i);
	        }
	    }
	 
	 
	 /**
     * Read the List from the ICS objects and clear out its own list first
     * 
     * @param ics
     *            the ICS variable to gather from
     * @param prefix
     *            the prefix to read
     */
	 public void gather(final ICS ics, final String prefix) {
	        clear();
	        try {
	            // A missing or non-numeric total raises NumberFormatException. Since clear() has
	            // already run, the list stays empty.
	            final int x = Integer.parseInt(ics.GetVar(prefix + "section" + "Total"));

	            for (int i = 0; i < x; i++) {
	                final ISection section = new Section();

	                section.gather(ics, prefix + "section" + i);
	                // A missing or empty name variable gives a null name; the section gets the
	                // empty name back, as it was before scatter.
	                if (section.getName() == null) {
	                    section.setName("");
	                }
	                sectionVector.addElement(section);
	                // If the request holds the same name twice, the map keeps only the later
	                // index. The earlier section stays in the vector, but find no longer reaches
	                // it.
	                sections.put(section.getName(), new Integer(i));
	            }
	        } catch (final NumberFormatException e) {
	            // It's OK if we can't parse something
	        }
	    }
	    
	 
	 /**
	  * Clears out the list
	  */
	 public void clear() {
	        sections.clear();
	        sectionVector.removeAllElements();
	    }
	 
	 /**
	  * Instantiates a blank ISection that can be put into the list of sections
	  * 
	  * @return a blank ISection object
	  */
	 public ISection create() {
	        return new Section();
	    }
	 
	 /**
	  * Finds a specific Section
	  * 
	  * @param sectionName
	  *            the name of the section to find
	  * @return the ISection object if found
	  */
	 public ISection find(String sectionName) {
	        Integer position = (Integer) sections.get(sectionName);
	        if (position == null) {
	            return null;
	        }
	        return (ISection) sectionVector.elementAt(position.intValue());
	    }
	 
	 
	 /**
	  * Sets a specific Section in the list. It will overwrite any existing
	  * Section with the same name or it will append the Section to the end
	  * of the list.
	  * 
	  * @param section
	  *            the section to set into the list
	  */
	 public void set(ISection section) {
	        // A name already present is replaced in place and keeps its position. A new name is
	        // appended at the end.
	        Integer position = (Integer) sections.get(section.getName());
	        if (position == null) {
	            int newPos = sectionVector.size();
	            sectionVector.addElement(section);
	            sections.put(section.getName(), new Integer(newPos));
	        } else {
	            sectionVector.setElementAt(section, position.intValue());
	        }
	    }
	 
	 
	 /**
	  * Moves a Section up in the order a single spot.
	  * 
	  * @param sectionName
	  *            the section name to move
	  */
	 public void moveUp(String sectionName) {
	        Integer position = (Integer) sections.get(sectionName);
	        if (position == null) {
	            return;
	        }
	        int curpos = position.intValue();
	        // An unknown name, or the first section, is left where it is.
	        if (curpos == 0) {
	            return;
	        }
	        ISection prevObject = (ISection) sectionVector.elementAt(curpos - 1);
	        ISection currentObject = (ISection) sectionVector.elementAt(curpos);
	        // The map entries and the vector slots are swapped together. Moving "b" in [a,b,c]
	        // gives a->1, b->0 and the vector [b,a,c].
	        sections.put(sectionName, new Integer(curpos - 1));
	        sections.put(prevObject.getName(), new Integer(curpos));
	        sectionVector.setElementAt(currentObject, curpos - 1);
	        sectionVector.setElementAt(prevObject, curpos);
	    }
	 
	 
	 /**
	  * Moves a Section down in the order a single spot.
	  * 
	  * @param sectionName
	  *            the section name to move
	  */
	 public void moveDown(String sectionName) {
	        Integer position = (Integer) sections.get(sectionName);
	        if (position == null) {
	            return;
	        }
	        int curpos = position.intValue();
	        // The last section cannot move further down.
	        if (curpos == (sectionVector.size() - 1)) {
	            return;
	        }
	        ISection nextObject = (ISection) sectionVector.elementAt(curpos + 1);
	        ISection currentObject = (ISection) sectionVector.elementAt(curpos);
	        sections.put(sectionName, new Integer(curpos + 1));
	        sections.put(nextObject.getName(), new Integer(curpos));
	        sectionVector.setElementAt(currentObject, curpos + 1);
	        sectionVector.setElementAt(nextObject, curpos);
	    }
	 
	 
	 /**
	  * Deletes a specific Section out of the list
	  * 
	  * @param sectionName
	  *            the name of the Section
	  */
	 public void delete(String sectionName) {
	        Integer position = (Integer) sections.get(sectionName);
	        if (position == null) {
	            return;
	        }
	        sections.remove(sectionName);
	        // Removal shifts later elements left, so the loop below gives each of them its new
	        // index.
	        sectionVector.removeElementAt(position.intValue());
	        // Sections after the removed one have shifted down by one
	        for (int i = position.intValue(); i < sectionVector.size(); i++) {
	            sections.put(((ISection) sectionVector.elementAt(i)).getName(), new Integer(i));
	        }
	    }
	 
	 
	 /**
	  * Returns all of the sections in the list as an array
	  * 
	  * @return an array of the sections in the list
	  */
	 public ISection[] getAll() {
	        // The array is a fresh copy of the references. Reordering it does not change the list,
	        // but the Section objects are shared.
	        final ISection[] rval = new ISection[sectionVector.size()];
	        for (int i = 0; i < sectionVector.size(); i++) {
	            rval[i] = (ISection) sectionVector.elementAt(i);
	        }
	        return rval;
	    }

}
