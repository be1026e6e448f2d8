/*
 * Builds page and blob URLs in two modes. The dynamic methods take routing keys (urlbase,
 * CONTAINER, SATELLITE, scheme, authority, fragment, assembler) out of the caller's argument list.
 * They pass what remains to Satellite, or to ics.encode when a urlbase is given. The export
 * methods hand the work to the export service returned by ExportServiceFactory. The page and blob
 * reference class names are read from properties once and cached in static fields.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.uri.Definition;
import com.ralbevex.satellite.Satellite;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.List;

import org.apache.commons.logging.LogFactory;

/**
  Utility class that builds page and blob URLs for dynamic and export rendering.
*/
public class URLService
{
  /**
   * These are cached on first use and shared by every caller, so once set, later changes to the
   * xcelerate.pageref or xcelerate.blobref properties are not seen.
   */
  private static String pageref = null;
  private static String blobref = null;
  
  public static String GetDynamicPageURL(ICS ics, FTValList args)
  {
    // Removing the key changes the caller's list, which keeps urlbase from being repeated as a URL
    // parameter.
    String urlBase = URLService.removeFTValString(args, "urlbase");
    // A non-empty urlbase skips satellite routing, and the other routing keys are then left in
    // args and encoded with it.
    if (Utilities.goodString(urlBase))
      return ics.encode(urlBase, args, true);
    Definition.ContainerType container = Satellite.getContainerType(URLService.removeFTValString(args,"CONTAINER"));
    Definition.SatelliteContext  satctx = Satellite.getSatelliteContext(ics, URLService.removeFTValString(args,"SATELLITE"));
    String assembler = URLService.removeFTValString(args, "assembler");
    String scheme = URLService.removeFTValString(args, "scheme");
    String authority = URLService.removeFTValString(args, "authority");
    String fragment = URLService.removeFTValString(args, "fragment");
    return Satellite.getURL(ics, URLService.getPageRef(ics), false, scheme, authority, Definition.AppType.CONTENT_SERVER, container, satctx, args, fragment, assembler);
  }
  
  public static String GetDynamicBlobURL(ICS ics, List parentList, FTValList args)
  {
    String urlBase = URLService.removeFTValString(args, "urlbase");
    if (Utilities.goodString(urlBase))
      return ics.encode(urlBase, args, true);
    String scheme = URLService.removeFTValString(args, "scheme");
    String authority = URLService.removeFTValString(args, "authority");
    String fragment = URLService.removeFTValString(args, "fragment");
    // Java evaluates arguments from left to right, so CONTAINER, SATELLITE and assembler are all
    // removed from args before blobEndTag reads it.
    return Satellite.blobEndTag(ics, URLService.getBlobRef(ics), false, true, null, scheme, authority, Satellite.getContainerType(URLService.removeFTValString(args,"CONTAINER")), Satellite.getSatelliteContext(ics, URLService.removeFTValString(args,"SATELLITE")), parentList, args, fragment, (String)args.remove("assembler"));
  }
  
  public static String GetExportPageURL(ICS ics, FTValList args)
  {
    try{
      BaseExportService service=ExportServiceFactory.getExportService(ics);
      
      StringBuilder url = new StringBuilder(service.getPageURL(ics, args));
      
      return url.toString();
    }catch(AssetException e){
      String errMsg = "URLService: GetExportPageURL: "+e.getMessage();
      LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template").error(errMsg, e);
      return null;
    }
  }

  public static String GetExportBlobURL(ICS ics, FTValList args)
  {
    try
    {
      BaseExportService service=ExportServiceFactory.getExportService(ics);  
      return service.getBlobURL(ics, args);
    }
    catch(AssetException e)
    {
      String errMsg = "URLService: GetExportBlobURL: "+e.getMessage();
      LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template").error(errMsg, e);
      return null;
    }
  }
  
  public static String getPageRef(ICS ics)
  {
    if (null == URLService.pageref)
    {
      // A missing or empty property falls back to the default class name, so the field is null
      // only before the first call.
      URLService.pageref=XcelProperties.getProperty(ics, "xcelerate.pageref");
      if (null == URLService.pageref || 0 == URLService.pageref.length())
        URLService.pageref="com.zalralix.xcelerate.publish.PageRef";
    }
    return URLService.pageref;
  }
  
  public static String getBlobRef(ICS ics)
  {
    if (null == URLService.blobref)
    {
      URLService.blobref=XcelProperties.getProperty(ics, "xcelerate.blobref");
      if (null == URLService.blobref || 0 == URLService.blobref.length())
        URLService.blobref="com.zalralix.xcelerate.publish.BlobRef";
    }
    return URLService.blobref;
  }
  
  /**
   * Reads and then removes the key, so each routing value is used once and is not passed on with
   * the remaining arguments.
   */
  private static final String removeFTValString(FTValList vl, String key)
  {
    String result=vl.getValString(key);
    vl.remove(key);
    return result;
  }
}
