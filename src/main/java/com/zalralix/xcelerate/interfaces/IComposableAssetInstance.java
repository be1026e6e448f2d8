package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

/**
 * Composition entries are addressed by the triple of slot name, site id and context. Every getter
 * below takes the same triple that setCompositionEntry stores under.
 */
public interface IComposableAssetInstance
{
    /**
     * Slot names are the first part of that key. getSitesContexts then lists the site and context
     * pairs for one slot.
     */
    public String [] getSlotNames();

    /**
     * This method will return the IList of Sites and Contexts that the 
     * specified slot is available for
     *
     * @param slotname the name of the slot to return the site list for
     * @return an IList in a XA info collection style
     */
    public IList getSitesContexts(String slotname);

    /**
     * Builds an IArgumentList of the kind setCompositionEntry accepts as TParams.
     */
    public IArgumentList createArgList();

    public String getAssetType(String slotname, String siteid, String context);

    public String getAssetID(String slotname, String siteid, String context);

    /**
     * Returns the value passed as name to setCompositionEntry for this slot, site and context.
     */
    public String getTName(String slotname, String siteid, String context);

    public String getTheme(String slotname, String siteid, String context);

    /**
     * Returns the TParams argument list passed to setCompositionEntry for the same triple.
     */
    public IArgumentList getTArgs(String slotname, String siteid, String context);

    /**
     * this generic method is used within a site integration kit to specify how an
     * asset is put into a slot used by an asset composer.  Once the contents of 
     * an asset is resolved it creates a composition entry
     *
     * @param slotname the name of the slot as defined in the site integration kit
     * @param siteid the id of the site we are cloning content into
     * @param context the context of where the content will be used in this slot
     * @param assetID the id of the asset being cloned into this site
     * @param assetType the type of asset being cloned into this site
     * @param name the tname of the asset being cloned into this site
     * @param theme the theme of the asset being cloned into this site
     * @param TParams any tparams that arguments to be formalOutVals that should be given defaults
     */
    public void setCompositionEntry(String slotname,
                                    String siteid,
                                    String context,
                                    String assetID,
                                    String assetType,
                                    String name, 
                                    String theme,
                                    IArgumentList TParams);
    /**
     * This method clears out all entries in the composition list.  This allows
     * the user to set the " default" composition state based on specific elements (not calls 
     * to other elements)
     *
     */
    public void clearComposition();

    /**
     * This method clears out an entries in the composition list thats matches this
     * sites  This allows
     * the user to clear the " default" composition state based on specific elements (not calls 
     * to other elements)
     */
    public void deleteComposition(String slotname, String siteid, String context);
    
    /**
     * This variant lets the caller select clear those and every child context
     */
    public void deleteComposition(String slotname, String siteid, String context, String childcontexts);
}
