package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

/**
 * This class reads Properties from futuretense*.ini files
 *
 * Xcelerate property keys are defined here as constants and defaults will be read from futuretense_xcel.ini
 *
 */

public class XcelProperties extends BasicProperties
{

    /**
     * Mirror settings specify the user to use when downstate replicating.
     */
    public static final String MIRRORUSER = "cs.mirroruser";
    /**
     * MIRRORPASS is not in pwords, so getProperty returns its value as stored, without decryption.
     * Only BATCHPASS is decrypted.
     */
    public static final String MIRRORPASS = "cs.mirrorpassword";
    public static final String MIRRORINI  = "xcelerate.mirrorini";

    public static final String TEMPLATEDEFAULT = "xcelerate.templatedefault";
    
    public static final String TEMPLATESOURCE = "xcelerate.Template.source";

    public static final String DEFAULTPAGECRITERIA = "xcelerate.defaultpagecriteria";
    
    public static final String DEFAULTPAGECRITERIASITEENTRY = "xcelerate.defaultpagecriteriaSiteEntry";

    public static final String DEFAULTCSCACHEINFO = "xcelerate.defaultcscacheinfo";

    public static final String DEFAULTSSCACHEINFO = "xcelerate.defaultsscacheinfo";

    public static final String DEFAULTACL = "xcelerate.defaultacl";

    public static final String DEFAULTCSSTATUS = "xcelerate.defaultcsstatus";
    // Full name of BasicWorkflowEngine subclass
    public static final String WORKFLOWENGINE = "xcelerate.workflowengineclass";

    // Full name of BasicUserManager subclass
    public static final String USERMANAGER = "xcelerate.usermanagerclass";
    
    // Full name of BasicRoleManager subclass
    public static final String ROLEMANAGER = "xcelerate.rolemanagerclass";    

    // The location of the key file (for public key encryption) in Unix format.
    // Can be absolute or relative to cs root.
    public static final String PUBKEYDIR = "xcelerate.pubkeydir";

    // The location for lock file management
    public static final String LOCKDIR = "xcelerate.lockdir";
    // The name of the PageRef attribute
    public static final String PAGEREF = "xcelerate.pageref";
    // The name of the blobref attribute
    public static final String BLOBREF = "xcelerate.blobref";
    // The name of the CE Service attribute
    public static final String EXPORTSERVICE = "xcelerate.exportservice";
    // The name of the Export Set attribute
    public static final String EXPORTSET = "xcelerate.exportset";

    public static final String TREETABMANAGER = "xcelerate.treetabmanagerclass";

    public static final String ASSETDEBUG = "asset.debug";
    
    // The name of the remote batch server
    public static final String BATCHHOST = "xcelerate.batchhost";
    // The name of the remote batch protocol
    public static final String BATCHPROTOCOL = "xcelerate.batchprotocol";
    // The name of the remote batch user
    public static final String BATCHUSER = "xcelerate.batchuser";
    // The password of the remote batch user
    public static final String BATCHPASS = "xcelerate.batchpass";
    // The type of protocol handler to use for remote calls
    public static final String REMOTECALL = "xcelerate.remotecall";
    // The element to run to setup a publish
    public static final String PUBSETUPELEMENT = "xcelerate.pubsetupelt";
    // The element to run to clean up a publish
    public static final String PUBCLEANUPELEMENT = "xcelerate.pubcleanupelt";
    // The element to run to presave
    public static final String PRESAVEELEMENT = "xcelerate.presaveelt";
    // The element to run to cleanup after an aborted publish
    public static final String PUBABORTELEMENT = "xcelerate.pubabortelt";
    // The attribute in site entries that determines whether it should be regenerated
    // on every publish
    public static final String DONOTREGENERATE = "xcelerate.donotregenerate";
    // Property defining the displayable name attribute
    public static final String DISPLAYABLENAMEATTR = "xcelerate.displayablenameattr";
    // The property defining the e-mail attribute
    public static final String EMAILATTR = "xcelerate.emailattr";
    // The property defining the time zone attribute
    public static final String TIMEZONEATTR = "xcelerate.timezoneattr";
    // The property defining the locale attribute
    public static final String LOCALEATTR = "xcelerate.localeattr";
    // The property defining the user image attribute
    public static final String USERIMAGEATTR = "xcelerate.userimageattr";
    // The property defining the publishing roles attribute
    public static final String PUBROLESATTR = "xcelerate.pubrolesattr";
    // The property defining the sites attribute
    public static final String SITESATTR = "xcelerate.sitesattr";
    // The property defining the default in tray site as a name or guid
    public static final String SITESROOT = "xcelerate.sitesroot";
    // The property defining the site name attribute
    public static final String SITENAMEATTR = "xcelerate.sitenameattr";
    public static final String SAVESEARCHDIR = "xcelerate.saveSearchdir";
    public static final String PREVIEWHOST = "xcelerate.previewhost";
    
    // The administrator role
    public static final String ADMINROLE = "xcelerate.adminrole";
    
    // The default edit role that will be applied to the session
    public static final String EDITROLE = "xcelerate.editrole";
    //where to store temporary objects
    public static final String TEMPOBJECTUPLOAD = "xcelerate.tempobjectsdir";

    // workflow queue elements directory
    public static final String WORKFLOWDIR = "xcelerate.workflowdir";
    // the default language
    public static final String DEFAULTLANG = "xcelerate.defaultlang";
    // the thumbnail directory
    public static final String THUMBNAILDIR = "xcelerate.thumbnaildir";
    // cross site assignment
    public static final String CROSSSITEASSIGN = "xcelerate.crosssiteassign";
    // Invalidate on publish ?
    public static final String INVALIDATEONPUBLISH = "xcelerate.publishinvalidate";
    
    // Directory where objects are exported to during publish
    public static final String OBJPUBDIR = "xcelerate.objpubdir";
    
    // Directory where metadata is fetched from
    public static final String BASEDEFDIR = "xcelerate.defaultbase";
    
    // Directory where cached binary data resides
    public static final String BASESPEXPORTDIR = "xcelerate.spdatastoredir";
    
    // Page name to use for preview URL generation
    public static final String PREVIEWURLPAGENAME = "xcelerate.previewurlpagename";
    
    // Default preview URL generator 
    public static final String DEFAULTPREVIEWURLGENERATOR = "xcelerate.defaultpreviewurlgenerator";
    
    //Allow to add specific ACL per user
    public static final String GRANTPREFIX = "xcelerate.grant.";
    /**
     * GRANTPREFIX and DENYPREFIX end with a dot and are prefixes, not full keys.
     */
    public static final String DENYPREFIX = "xcelerate.deny.";
    
    // maximum exported files that we allow in a single archive.
    public static final String EXPORTMAXFILENAME = "xcelerate.exportmaxfilename";
    
    public static final String BATCH_LOAD_SIZE_ON_PUBLISH = "xcelerate.batchloadsizeonpublish";
    public static final String BATCH_SAVE_SIZE_ON_PUBLISH = "xcelerate.batchsavesizeonpublish";
    // Dates delimiters
    public static final String PUBSESSIONSTARTTIME = "PUBSESSIONSTARTTIME";
    /**
     * These three delimiter names carry no "xcelerate." prefix, unlike the keys above.
     */
    public static final String STARTPUBDATEDELIM_begin = "STARTPUBDATEDELIM_begin";
    public static final String STARTPUBDATEDELIM_end = "STARTPUBDATEDELIM_end";
    
    public static final String CONCURRENTTRANSUNPACKER = "xcelerate.concurrenttransportunpacker";
    
    /**
     * The publish query style property.
     */
    public static final String publishQueryStyle = "xcelerate.publishquerystyle";
    
    public static final String approvalDependencyChunkSize = "xcelerate.approval.dependency.chunksize";
    
    public static final String useDimensionAssets = "xcelerate.useDimensionAssets";
    
    /**
     * INIFILES constant points to futuretense.ini and futuretense_xcel.ini
     */
    private static final String INIFILES = "futuretense.ini;futuretense_xcel.ini";

    /**
     * value to indicate if we should use idmapping
     */
    public static final String USEIDMAPPING = "xcelerate.useidmapping";
    
    /**
     * constant defining all of the property names that correspond to passwords.
     * These properties will have their content decrypted when they are read.
     */
    protected static final String[] pwords = new String[] {
        BATCHPASS,
        };

    /**
     * prevents instantiation of this class
     */
    protected XcelProperties()
    {
    }
      
    /**
     * checks the property name against the list of known crypto properties.
     * @param property - the property name to check.
     * @return true if the property has crypto applied.
     */
    public static boolean isPassword(String property)
    {
        // Exact, case-sensitive match against pwords; a null name throws. Adding a key to pwords
        // makes both getProperty and getRequiredProperty decrypt it.
        int psize = pwords.length;
        
        for(int i=0; i<psize; i++)
        {
            if(property.equals(pwords[i]))
                return(true);
        }
        return(false);
    }


    /**
     * decrypts a property value, using Utilities crypto if available
     * 
     * @param sInput
     *            a property value (assumed to be encrypted {@see
     *            isPassword(java.lang.String)}
     * @return clear version of sInput
     */
    public static String decrypt(String sInput) {
          // When crypto is disabled, the value comes back unchanged, so an encrypted ini value is
          // returned in its stored form.
          if (Utilities.cryptoEnabled()) {
               return Utilities.decryptString(sInput);
          } else {
               return sInput;
          }
    }

          
    /**
     * Retrieves a property value from the ini files.
     * If the property needs to be decrypted, it is.
     * @param ics ics context
     * @param property name of the property to retrieve
     * @return the property's string value.
     */
    public static String getProperty(ICS ics, String property)
    {
        // Reads futuretense.ini and futuretense_xcel.ini through the inherited three-argument
        // lookup. A null result is returned as-is and never passed to decrypt.
        String propValue = getProperty(ics, property, INIFILES );
        
        // perform decryption if necessary
        if(propValue != null && isPassword(property))
            return XcelProperties.decrypt(propValue);
        
        return propValue;
        
    }

    /**
     * Retrieves a required property value from the ini files.
     * If the property needs to be decrypted, it is.
     * @param ics ics context
     * @param property name of the property to retrieve
     * @return the property's string value.
     * @see com.zalralix.basic.util.BasicProperties#getRequiredProperty(COM.FutureTense.Interfaces.ICS, String)
     */
    public static String getRequiredProperty(ICS ics, String property)
        throws AssetException
    {
        // Same decryption rule as getProperty.
        String propValue = getRequiredProperty(ics, property, INIFILES );
        
        // perform decryption if necessary
        if(propValue != null && isPassword(property))
            return XcelProperties.decrypt(propValue);
        
        return propValue;
    }

   
    
    /**
     * Get a path property that should point to an existing directory.
     *
     * @param ics ICS object
     * @param property Property name
     *
     * @return The directory
     *
     * @exception AssetException If problem occurs, explaining it
     *
     * @see com.zalralix.basic.util.BasicProperties#getRequiredPath(COM.FutureTense.Interfaces.ICS, String)
     */
    public static String getRequiredPath(ICS ics, String property) throws AssetException 
    {
        // Path values are never decrypted, even if their key were added to pwords.
        return getRequiredPath(ics, property, INIFILES);
    }




} // end of class
