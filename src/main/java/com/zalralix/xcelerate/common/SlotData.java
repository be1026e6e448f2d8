/*
 * Holds the values that describe one slot match: a site, a context, an asset type and id, plus a
 * tname, a theme and an FTValList of arguments. All of them are set once in the constructor and
 * returned unchanged by the ISlotData getters, with no null checks.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.xcelerate.interfaces.ISlotData;

public class SlotData implements ISlotData {

    private String matchSite, matchContext, assetType, assetID;
    private String tname, theme;
    /**
     * The argument list is kept by reference, so changes made through getTArgs are seen by every
     * holder of this object.
     */
    private FTValList targs;

    public SlotData(String matchSite, String matchContext,
                    String assetType, String assetID,
                    String tname, String theme,
                    FTValList targs) {
        this.matchSite = matchSite;
        this.matchContext = matchContext;
        this.assetType = assetType;
        this.assetID = assetID;

        this.tname = tname;
        this.theme = theme;
        this.targs = targs;
    }

    // getters
    @Override
    public String getMatchSite() {
        return matchSite;
    }

    @Override
    public String getMatchContext() {
        return matchContext;
    }

    @Override
    public String getAssetType() {
        return assetType;
    }

    @Override
    public String getAssetID() {
        return assetID;
    }

    @Override
    public String getTName() {
        return tname;
    }

    @Override
    public String getTheme() {
        return theme;
    }

    @Override
    public FTValList getTArgs() {
        return targs;
    }

}
