package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * ITreeItems represents a list of tree items
 */
public interface ITreeItems
{
    /**
     * tags
     */
    public final static String ITEM = "item";

    /**
     * initialize from ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void scatter(ICS ics, String prefix);

    /**
     * put into ics
     *
     * @param ics IC
     * @param prefix prefix
     */
    public void gather(ICS ics, String prefix);

    /**
     * remove all items
     *
     */
    public void clear();

    /**
     * create an item in the list
     *
     * @return ITreeItem
     */
    public ITreeItem create();

    /**
     * add or only item, replacing any item with the same name
     *
     * @param item the item
     */
    public void set(ITreeItem item);

    /**
     * remove an item from the list
     *
     * @param name name
     */
    public void remove(String name);

    /**
     * get all items as an array
     *
     * @return ITreeItem[]
     */
    public ITreeItem[] getAll();
}
