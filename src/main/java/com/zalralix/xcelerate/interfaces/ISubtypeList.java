package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * class that controls the setting of subtypes.
 * Subtypes are arranged in hierarchy if 'dependencies' exist.
 * So for example, if your owner column contains images, you might want to
 * select the owner column to have subtypes like photoeditor,printediting, etc.
 * but in order to select the printediting subtype, you need to have selected
 * the imageediting subtype.  Therefore, the owner column itself has a subtype
 * imageediting and a subtype of imageediting is printediting.  We are not just
 * saying the owner column can be image photoeditor printediting and imageediting
 * - the subtypes are related in a tree hierarchy.  So if the owner column has a
 * subtype of imageediting, the owner column is displaying an image.  The owner 
 * column however, can still be displaying other non-image types. Where as if the 
 * owner column has a subtype of printediting, then the owner column is also 
 * displaying an imageediting type - it is not possible for the owner column
 * to display just printediting, just photoediting and not display imageediting
 */
public interface ISubtypeList
{
    /**
     * gets all the subtypes at one time
     *
     * @return an array of Strings containing the subtypes
     */
    public String[] getAllSubtypes();

    /**
     * adds a subtype at one level of the hierarchy - ie, the
     * subtype with no parent types, the root of the hierarchy
     * of the subtypes
     *
     * @param type is the subtype you wish to add
     */
    public void addType(String type);

    /**
     * deletes a subtype at one level of the hierarchy
     *
     * @param type is the subtype you wish to delete
     */
    public void deleteType(String type);

    /**
     * adds a required subtype - required because it has a child type
     * underneath it - so even though you only requested the child type
     * be selected, in effect this set method makes the parent type
     * selected because if the child type is selected, obviously the
     * parent type must be implicitly selected
     *
     * @param subtype is the subtype you wish to add
     */
    public void addRequired(String subtype);

    /**
     * deletes a required subtype - required because it has a child type
     * underneath it - so even though you only requested the child type
     * be deleted, in effect this delete method deletes the parent type
     * because if the child type is deleted, obviously the
     * parent type must be implicitly deleted.
     *
     * @param subtype is the subtype you wish to delete
     */
    public void deleteRequired(String subtype);

    /**
     * associates a child subtype with a parent subtype - to be
     * used in the creation of the hierarchy tree
     *
     * @param parent is the name of a subtype
     * @param child is the name of a subtype whose dependencies is parent
     */
    public void addSubs(String parent, String child);

    /**
     * adds this object to the list at prefix
     *
     * @param ics IC
     * @param prefix prefix in the IC for these values
     */
    public void scatter(ICS ics, String prefix);

    /**
     * obtains the object from the list at prefix
     *
     * @param ics IC
     * @param prefix prefix in the IC for these values
     */
    public void gather(ICS ics, String prefix);

    /**
     * this method walks the hierarchy tree and returns the
     * non-redundant subtypes in a 'grammatically-correct'
     * format for insertion into the avSubtype blobfield
     * in the source table. For example:
     * Subtypes might contain :Image |Image:PhotoEdit|Image:PhotoEdit:PrintEdit. 
     * This is how it should be written to the source table
     *
     * @param subtypes subtypes added by the user
     * @return a list of the subtype names
     */
    public IList getSubTypeName(ISubtypeList subtypes) throws AssetException;

    /**
     * returns true if subtypes refers to an objectlabel specified in the class
     */
    public boolean isInList(String objectLabel);

    /**
     * returns the number of subtypes in the list
     */
    public int getNumSubtypes();
}
