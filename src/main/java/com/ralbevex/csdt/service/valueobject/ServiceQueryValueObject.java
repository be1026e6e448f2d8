/*
 * Carries the parameters of one service query as plain mutable properties: string selectors for
 * ids, site names, site ids, file names and data store keys, a modified-since value, a data store
 * name, a remote flag, two option flags, a response string and the servlet response. Nothing here
 * validates or parses a value. Every field except the two option flags starts as null or false
 * until its setter runs.
 */
package com.ralbevex.csdt.service.valueobject;

import javax.servlet.http.HttpServletResponse;

public class ServiceQueryValueObject {
    private String ids;
    private String sourceSiteNames;
    private String targetSiteNames;
    private String siteIds;
    private String fileNames;
    private String dskeys;
    private String response;
    private String dataStoreName;
    private boolean isRemote;
    /**
     * Kept as a string; nothing in this class parses or checks its format.
     */
    private String modifiedSince;
    private HttpServletResponse servletResponse;
    /**
     * Both flags default to true, so a caller that never calls setIsDeps or setIsIdMapping gets
     * them enabled, unlike isRemote, which defaults to false.
     */
    private boolean isDeps = true;
    private boolean idMapping = true;

    /**
     * @return the servletResponse
     */
    public HttpServletResponse getServletResponse() {
        return servletResponse;
    }

    /**
     * @param servletResponse
     *            the servletResponse to set
     */
    public void setServletResponse(HttpServletResponse servletResponse) {
        this.servletResponse = servletResponse;
    }

    /**
     * @return the modifiedSince
     */
    public String getModifiedSince() {
        return modifiedSince;
    }

    /**
     * @param modifiedSince
     *            the modifiedSince to set
     */
    public void setModifiedSince(String modifiedSince) {
        this.modifiedSince = modifiedSince;
    }

    public boolean getIsDeps() {
        return this.isDeps;
    }

    public void setIsDeps(boolean deps) {
        this.isDeps = deps;
    }

    public boolean getIsIdMapping() {
        return this.idMapping;
    }

    public void setIsIdMapping(boolean mapping) {
        this.idMapping = mapping;
    }

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @param response
     *            the response to set
     */
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * @return the dataStoreName
     */
    public String getDataStoreName() {
        return dataStoreName;
    }

    /**
     * @param dataStoreName
     *            the dataStoreName to set
     */
    public void setDataStoreName(String dataStoreName) {
        this.dataStoreName = dataStoreName;
    }

    /**
     * @return the isRemote
     */
    public boolean isRemote() {
        return isRemote;
    }

    /**
     * @param remote
     *            the isRemote to set
     */
    public void setIsRemote(boolean remote) {
        this.isRemote = remote;
    }

    public String getIds() {
        return this.ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getSourceSiteNames() {
        return this.sourceSiteNames;
    }

    public void setSourceSiteNames(String siteName) {
        this.sourceSiteNames = siteName;
    }

    public String getSiteIds() {
        return this.siteIds;
    }

    public String getFileNames() {
        return this.fileNames;
    }

    /**
     * Despite the singular method name, this stores into fileNames, the value that getFileNames
     * returns.
     */
    public void setFileName(String jspFileName) {
        this.fileNames = jspFileName;
    }

    public String getDSKeys() {
        return this.dskeys;
    }

    public void setDSKeys(String dskeys) {
        this.dskeys = dskeys;
    }

    public void setSiteIds(String siteIds) {
        this.siteIds = siteIds;
    }

    public String getTargetSiteNames() {
        return this.targetSiteNames;
    }

    public void setTargetSiteNames(String targetSiteNames) {
        this.targetSiteNames = targetSiteNames;
    }

    /**
     * Labels some fields under other names, e.g. ids as assetIds, siteIds as sourceSiteIds,
     * targetSiteNames as targetSites and fileNames as jspFilename, and leaves out dataStoreName,
     * servletResponse, isDeps and idMapping; null fields print as null.
     */
    @Override
    public String toString() {
        return "assetIds=" + this.ids + ",sourceSiteNames=" + this.sourceSiteNames + ",targetSites=" + this.targetSiteNames + ",sourceSiteIds=" + this.siteIds + ",modifiedSince=" + this.modifiedSince + ",jspFilename=" + this.fileNames + ",dskeys=" + this.dskeys + ",remote=" + isRemote + ",response=" + response;
    }
}
