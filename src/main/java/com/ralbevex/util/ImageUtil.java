/*
 * Image helpers around the content server's blob store. They scale images into a bounding box and
 * write them as JPEG, detect format and dimensions through ImageIO readers, convert to and from
 * base64 with an optional data-URI prefix, and store and read bytes through a blob service.
 * getImageBlobURL reads stored bytes only to detect their format, then builds a serving URL
 * through BlobUtil's string overload. Most methods catch exceptions, print them and return null or
 * an empty string.
 */
package com.ralbevex.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValMap;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.gator.blobservice.BlobService;
import com.zalralix.gator.interfaces.IBlobService;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.codec.binary.Base64;

public class ImageUtil
{
	/**
	 * Bytes that no ImageIO reader accepts make ImageIO.read return null; the Image overload then
	 * throws, and this method prints the error and returns null.
	 */
	public static byte[] createThumbnail(byte[] imageBytes,int thumbWidth,int thumbHeight) 
	{
		byte[] thumbnail = null;
		try
		{
				ByteArrayInputStream bis = new ByteArrayInputStream(imageBytes);
				ImageInputStream iis;
				iis = ImageIO.createImageInputStream(bis);
				BufferedImage image  = ImageIO.read(iis);
				thumbnail = createThumbnail(image,thumbWidth,thumbHeight);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return thumbnail;
	}
	
	public static byte[] createThumbnail(String base64Img,int thumbWidth,int thumbHeight) 
	{
		// strip=true drops a data-URI prefix such as "data:image/png;base64," before decoding.
		byte[] imageBytes = decodeBase64(base64Img,true);
		return createThumbnail(imageBytes,thumbWidth,thumbHeight);
	}	

	/**
	 * Waiting on the MediaTracker makes sure the image has finished loading, so getWidth and
	 * getHeight don't report -1.
	 */
	public static byte[] createThumbnail(Image image,int thumbWidth,int thumbHeight) throws Exception 
	{
		// Make sure the image has loaded
		MediaTracker mediaTracker = new MediaTracker(new Container());
		mediaTracker.addImage(image, 0);
		mediaTracker.waitForID(0);

		// Determine thumbnail size from WIDTH and HEIGHT
		double thumbRatio = (double)thumbWidth / (double)thumbHeight;
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);
		double imageRatio = (double)imageWidth / (double)imageHeight;
		// Keeps the aspect ratio inside the box: for a 100x100 box, a 400x200 image (ratio 2)
		// gives 100x50 and a 200x400 image (ratio 0.5) gives 50x100. A side that truncates to 0
		// makes the BufferedImage constructor throw.
		if (thumbRatio < imageRatio) {
			thumbHeight = (int)(thumbWidth / imageRatio);
		} else {
			thumbWidth = (int)(thumbHeight * imageRatio);
		}

		// Draw the scaled image
		BufferedImage thumbImage = new BufferedImage(thumbWidth, 
				thumbHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = thumbImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, thumbWidth, thumbHeight, null);

		// Write the scaled image to the outputstream
		ByteArrayOutputStream bos = new ByteArrayOutputStream();			
		ImageIO.write(thumbImage, "jpeg", bos);
		
		return bos.toByteArray();
	}
	
	public static String getImageBlobURL(String blobId)
	{
		// Stays empty if anything fails, including ICS creation.
		String imageURL = "";
		try{
				byte[] imagebytes = readBinaryFromMungoBlobs(blobId);
				// Falls back to gif when no bytes are stored or no reader recognises them, unlike
				// the jpeg fallback used when saving.
				String format="gif";
				if(imagebytes!=null)
				{
					format = getImageFormat(imagebytes);				
					if(format==null)
					{
						format="gif";
					}
				}
				Map<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("blobheadername1", "Content-Type");
				paramMap.put("blobheadervalue1", "image/"+format);
				paramMap.put("blobheadername2", "MDT-Type");
				paramMap.put("blobheadervalue2", "abinary; charset=UTF-8");
				ICS ics = Factory.newCS();
				// The column name comes before the row id here, matching the parameter order of
				// BlobUtil's string overload.
				imageURL = BlobUtil.getBlobUrl(ics, "MungoBlobs", "id", "urldata", blobId, paramMap);		
		}
		catch (Exception ex) {
			ex.printStackTrace();
		} 
		return imageURL;
	}
	
	public static String saveToMungoBlobs(IBlobService service,String base64Img)
	{
		String imageId = null;
		try {
			byte[] bytes = decodeBase64(base64Img,true);
			imageId = saveToMungoBlobs(service,bytes);
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return imageId;
	}

	public static String saveToMungoBlobs(IBlobService service,byte[] bytes)
	{
		String imageId = null;
		try {
			String imageformat = ImageUtil.getImageFormat(bytes);
			if(imageformat==null)
			{
				// Unrecognised data is saved with a jpeg extension.
				imageformat="jpeg";
			}
			// The name is the current time in milliseconds, and Utilities.getBLOBDir derives its
			// subdirectory under "users/"; the file is stored as that name plus the lowercased
			// format.
			String filename = String.valueOf(System.currentTimeMillis());  
			FTVAL data = FTValMap.newFTVAL(bytes);
			imageId = service.saveBinaryData("users/" + Utilities.getBLOBDir(filename),filename + "." + imageformat.toLowerCase(),data);	
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return imageId;
	}
	
	public static String getBase64UserImage(String blobId) {
		String base64Img =  null;
		try
		{
			// A new ICS and blob service are created on each call; any failure gives null.
			BlobService service = new BlobService(Factory.newCS());
			byte[] imageBytes = service.readBinaryDataInBytes(blobId);
			base64Img = encodeBase64(imageBytes,true);
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
	  return base64Img;
	}
	
	public static byte[] readBinaryFromMungoBlobs(String imageId)
	{
		byte[] bytes = null;
		try {
			BlobService service = new BlobService(Factory.newCS());
			bytes = service.readBinaryDataInBytes(imageId);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bytes;
	}
	
	public static String getImageFormat(byte[] bytes)
	{
		String imgformat = null;
		ImageInputStream iis = null;
		try {		
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
				iis = ImageIO.createImageInputStream(bis);
				Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			    if (readers.hasNext())
				{
			      ImageReader read = readers.next();
			      imgformat = read.getFormatName();
				}
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		finally
		{
			if(iis!=null)
			{
				try {
					iis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return imgformat;
	}
	
	public static String encodeBase64(byte[] bytes,boolean add)
	{
		Base64 base64Decoder = new Base64(-1); // no line breaks
		String base64Img = base64Decoder.encodeToString(bytes);
		if(add)
		{
			String imageFormat = ImageUtil.getImageFormat(bytes);
			if(imageFormat==null)
			{
				imageFormat="jpeg";
			}
			// PNG bytes give "data:image/png;base64,…"; the format name is lowercased, and jpeg is
			// used when no reader matches.
			base64Img = "data:image/"+imageFormat.toLowerCase()+";base64,"+ base64Img;
		}
		return base64Img;
	}
	
	public static byte[] decodeBase64(String base64,boolean strip)
	{
		if(strip)
		{
			// Keeps what follows the first comma; without a comma, indexOf returns -1 and the
			// whole string is decoded.
			base64 = base64.substring(base64.indexOf(',') + 1);
		}
		Base64 base64Decoder = new Base64(-1); // no line breaks
		return base64Decoder.decode(base64);
	}

	/**
	 * Gives "W x H" of the first image, for example "640 x 480", or the empty string when bytes is
	 * null, no reader matches or reading fails; the reader is disposed and the stream closed
	 * either way.
	 */
	public static String getImageDimensions(byte[] bytes)
	{
		String dimensions = "";
	    ImageInputStream in = null;
		try {    
		       if (bytes != null) 
		       {    
		       		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		       		in = ImageIO.createImageInputStream(bais);
			        Iterator<?> readers = ImageIO.getImageReaders(in);
		            if (readers.hasNext()) {
		                ImageReader reader = (ImageReader) readers.next();
		                try {
		                    reader.setInput(in);
		                    dimensions = reader.getWidth(0)+" x "+reader.getHeight(0);
		                } finally {
		                    reader.dispose();
		                }
		            }
		       }
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
		finally
		{
			if(in!=null)
			{
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return dimensions;
	}

	/**
	 * Same "W x H" format, taken directly from an already decoded image.
	 */
	public static String getImageDimensions(BufferedImage image)
	{
		return image.getWidth(null)+" x "+image.getHeight(null);
	}
}
