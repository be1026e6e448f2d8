package com.zalralix.xcelerate.treetab;

/**
 * <p>Constants used by the TreeTab classes.</p>
 */
public final class TreeTabConstants {
    private TreeTabConstants() {

    }
    
    /* titles of built-in tabs that are kept when a site is deleted */
    public static String[] SystemTabs = {"Admin", "Bookmarks", "Query", "Site Admin", "Site Plan", "Workflow", "Marketing", "Mobility","Connector Admin" };
    

}
