/*
 * Maps WebRoot assets between their names and their root URLs for the environment named by the
 * sites.environment ICS property. The "real" environment means the asset's rooturl attribute, and
 * other environments come from environment=url pairs in its virtualrooturls blob. populateHosts
 * reads the WebRoot assets into two instance maps, environment to URL set and URL to asset name,
 * and resolveHost and getWebRoots fill them on first use and then reuse them. getWebRoot ignores
 * these maps and queries the named asset on each call. Failures are logged, not thrown.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebRootsManager
{
	/**
	 * Attributes of WebRoot Asset type
	 */
    private static final String VIRTUALROOTURLS = "virtualrooturls";
	private static final String ROOTURL 		= "rooturl";

    private ICS ics = null;

    /**
     * ICS Property that should be set to the name of the environment
     */
    private static final String SITES_ENV = "sites.environment";
    
    /**
     *  sites.environment value for webroot that matches the transitional roots
     */
    private static final String REAL = "real";
       
	/**
	 * environment name => set of webroot urls for that environment
	 */
	private Map<String, Set<String>> environmentWebRootsMap = new HashMap<String, Set<String>>();

	/**
	 * webroot url (real or virtual) => WebRoot asset name. Used for converting the
	 * real and virtualroot url to the host_name
	 */
	private Map<String, String> webRootHostNameMap = new HashMap<String, String>();
	
	  private static Log _log = LogFactory.getLog("oracle.ralbevex.sites.webreference");


    /**
     * Constructor takes the ICS object so it can access the ICS APIs
     * 
     * @param ics
     */
    public WebRootsManager ( ICS ics )
    {
    	this.ics = ics;
    }
    
    /**
     * Given a webroot url look up the host name. If not found then return empty string.
     * @param lookupHost
     * @return
     */
    public String resolveHost(String lookupHost)
    {
    	   // The map is loaded only while it is empty, so when no WebRoot asset was loaded the
    	   // query runs again on every call; once filled it is never refreshed.
    	   if ( webRootHostNameMap.size() < 1 )
    	   {
    		   populateHosts();
    	   }
    	   
    	   if ( _log.isDebugEnabled() )
    	   {
    		   _log.debug("HostName Web Root Map");

        	   for (Map.Entry<String, String> entry: webRootHostNameMap.entrySet() )
        	   {
        		   _log.debug("Key: "+entry.getKey()+"  Value: "+entry.getValue());
        	   }
    	   } 
    	   
    	   // Keys are the rooturl values and the trimmed virtual URLs, so looking up "/pv" finds
    	   // the asset that listed preview=/pv; an unknown URL yields "" rather than null.
    	   lookupHost = webRootHostNameMap.get(lookupHost);
    	   
    	   return (lookupHost == null?"":lookupHost);
    }
    
    /**
     * Return a collection of root URLs. It will be different based on the value
     * of the ics property sites.environment
     * 
     * @return
     */
    public Set<String> getWebRoots (  )
    {
    	String environment = ics.GetProperty(SITES_ENV);
    	
    	// A missing or empty sites.environment property falls back to "real", the set of rooturl
    	// values.
    	if ( StringUtils.isEmpty(environment))
    	{
    		environment = REAL;
    	}

    	
       	// populateHosts adds the "real" entry before reading any asset, so after one successful
       	// query this map is never empty and is not reloaded.
       	if (  environmentWebRootsMap.isEmpty() )
    	{
    		populateHosts();
    	}

       	Set<String> webroots = environmentWebRootsMap.get(environment);
    	
    	if ( _log.isDebugEnabled() )
    	{
    		_log.debug("webroots for environment: "+environment);
   	
    		if ( webroots != null )
    		{
    			for (String webroot: webroots )
    			{
    				_log.debug("WebRoot: "+webroot);
    			}
    		}
    	}
    	
    	// Null when no asset lists a virtual URL for this environment; otherwise this is the
    	// cached set itself, not a copy.
    	return webroots;
    }

    
    
    
    /**
     * Return the webroot for the hostname and ICS property sites.environment 
     * 
     * @param hostName
     * @return
     */
    public String getWebRoot ( String hostName )
    {
    	String environment = ics.GetProperty(SITES_ENV);
    	
    	if ( StringUtils.isEmpty(environment))
    	{
    		environment = REAL;
    	}
    	
    	return getWebRoot(hostName, environment);
    }
    
    /**
     * Return the webroot for the hostname and environment name 
     * 
     * @param name
     * @param environment
     * @return
     */
    public String getWebRoot ( String name, String environment )
    {
    	if ( StringUtils.isEmpty(environment))
    	{
    		environment = REAL;
    	}
    	
    	try {
			AssetDataManager adm = new AssetDataManagerImpl(ics);
			Condition condition = null;
			// Matches on the asset name, the value resolveHost returns for a URL, so the two calls
			// together map a URL to the matching URL of another environment.
			condition = ConditionFactory.createCondition("name", OpTypeEnum.EQUALS, name);
			
			Query query = new SimpleQuery("WebRoot", null, condition, null);
			query.getProperties().setIsImmediateOnly(true);
			query.getProperties().setReadAll(true);
			query.getProperties().setIsBasicSearch(true);

			Iterable<AssetData> data = adm.read(query);

			Iterator<AssetData> iterator = data.iterator();

			while ( data != null && iterator.hasNext() )
			{

				AssetData assetdata = iterator.next();

				String webroot = (String) assetdata.getAttributeData(ROOTURL, false).getData();

				// For "real", the first matching asset's rooturl is returned without reading its
				// blob.
				if ( REAL.equals(environment) )
				{
					return webroot;
				}
				
				BlobObject current = (BlobObject)assetdata.getAttributeData(VIRTUALROOTURLS, false).getData();
				
				if ( current != null )
				{
					InputStream is = current.getBinaryStream();
					if ( is != null )
					{
						byte[] blob;
						try {
							blob = readAll(is);
						} finally {
							is.close();
						}
						String virtualWebRootsString = new String(blob);

						// The blob holds comma-separated environment=url pairs; for
						// "preview=/pv,qa= /qa " and environment "qa" the second pair splits to
						// ["qa", " /qa "] and "/qa" is returned.
						String[] webroots = virtualWebRootsString.split(",");

						for (String virtualWebRootString : webroots)
						{
							String[] virutalroot = virtualWebRootString.split("=");
							
							// Pairs without exactly one "=" are skipped, such as "qa=", whose
							// empty value split drops; the environment part is compared untrimmed,
							// so " qa" does not match "qa".
							if ( virutalroot.length == 2 )
							{
								if ( virutalroot[0].equals(environment))
								{
									return  virutalroot[1].trim();
								}
							}
						}
					}
				}

			}
    	
            return null;

		}  catch (AssetAccessException e) 
		{
			_log.error("Error Accessing WebRoot Asset Type", e);
		
			return null;
		} catch (Exception e) 
		{
			// Any other failure, such as a ClassCastException from an attribute of an unexpected
			// type, is also logged and turned into null.
			_log.error("Error Accessing WebRoot Asset Type", e);
		
			return null;
		}
    	
 
    }
    
    /**
     * Fills both caches from the WebRoot assets; resolveHost and getWebRoots call it lazily,
     * getWebRoot never does.
     */
    private void populateHosts ()
    {
	    try {
			AssetDataManager adm = new AssetDataManagerImpl(ics);
			
			Query query = new SimpleQuery("WebRoot", null);
			query.getProperties().setIsImmediateOnly(true);
			query.getProperties().setReadAll(true);
			query.getProperties().setIsBasicSearch(true);

			Iterable<AssetData> data = adm.read(query);

			// Created before the loop so each rooturl has a set to join, and so the map is
			// non-empty even when no asset exists.
			environmentWebRootsMap.put(REAL, new HashSet<String>());
			
			Iterator<AssetData> iterator = data.iterator();

			while ( data != null && iterator.hasNext() )
			{

				AssetData assetdata = iterator.next();

				String webroot = (String) assetdata.getAttributeData(ROOTURL, false).getData();
				
				String name =  (String) assetdata.getAttributeData("name", true).getData();
				

				
				environmentWebRootsMap.get(REAL).add(webroot);
				
				// When two assets share a URL, the one read later wins here, while the real set
				// holds the URL once.
				webRootHostNameMap.put(webroot, name);

				BlobObject current = (BlobObject)assetdata.getAttributeData(VIRTUALROOTURLS, false).getData();
				
				if ( current != null )
				{
					InputStream is = current.getBinaryStream();
					if ( is != null )
					{
						byte[] blob;
						try {
							blob = readAll(is);
						} finally {
							is.close();
						}
						String virtualWebRootsString = new String(blob);

						String[] webroots = virtualWebRootsString.split(",");

						for (String virtualWebRootString : webroots)
						{
							String[] virutalroot = virtualWebRootString.split("=");
							
							if ( virutalroot.length == 2 )
							{
								// The first pair seen for an environment creates its set; later
								// pairs from any asset add to it.
								if ( environmentWebRootsMap.get(virutalroot[0]) == null )
								{
									environmentWebRootsMap.put(virutalroot[0], new HashSet<String>() );
								}
								
								// URLs are stored trimmed here, as getWebRoot trims the URL
								// it returns.
								environmentWebRootsMap.get(virutalroot[0]).add( virutalroot[1].trim());
								webRootHostNameMap.put(virutalroot[1].trim(), name);

							}
						}
					}
				}

			}



		}  catch (AssetAccessException e) 
		{
			// Nothing is rethrown and entries added before the failure stay cached; if the failure
			// came after the "real" entry was made, getWebRoots will not retry.
			_log.error("Error Accessing WebRoot Asset Type", e);
			
		} catch (Exception e) {
			_log.error("Error Accessing WebRoot Asset Type", e);
			
		}
		
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; an empty stream gives an empty
     * array, whose string yields no valid pair.
     */
    private static byte[] readAll(InputStream is) throws IOException
    {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	byte[] buf = new byte[4096];
    	int n;
    	while ( (n = is.read(buf)) != -1 )
    	{
    		out.write(buf, 0, n);
    	}
    	return out.toByteArray();
    }
    
}
