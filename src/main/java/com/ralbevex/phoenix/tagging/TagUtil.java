package com.ralbevex.phoenix.tagging;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.zalralix.basic.seed.TextFormat;
import com.zalralix.xcelerate.commands.AssetDispatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * TagUtil used primarily to convert lists of Tag objects into lists of Strings
 */
public class TagUtil {

	/**
	 * A null or empty input is returned as is, not copied.
	 */
	public static List<String> cleanTags(List<String> tags) {
		if( tags == null || tags.size() < 1) {
			return tags;
		}
		List<String> cleanTags = new ArrayList<String>(tags.size());
		for (String tag : tags) {
			String cleanTag = tag;
			try {
				// The test runs on the URL-decoded form, so an escaped character also counts. For
				// example, "a%3Cb" decodes to "a<b" and matches. The stored value is the encoded
				// original, not the decoded text.
				if (StringUtils.containsAny(URLDecoder.decode(tag, "utf-8"), "<>:;%?'")) {
					cleanTag = TextFormat.EncodeString(tag);
				}
				cleanTags.add(cleanTag);
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException(uee);
			} catch (IllegalArgumentException iae) {
				// A '%' that starts no escape is kept as text, so decoding gives the raw tag back.
				cleanTags.add(TextFormat.EncodeString(tag).replace("%", "%25"));
			}

		}
		return cleanTags;
	}

	/**
	 * Builds Tag objects for an asset from encoded tag strings
	 * 
	 * @param ics
	 *            the ICS context
	 * @param tags
	 *            encoded tag strings
	 * @param aid
	 *            the asset the tags belong to
	 * 
	 * @return the tag objects
	 */
	public static List<Tag> getTags(ICS ics, List<String> tags, AssetId aid) {
		List<String> cleanTags = cleanTags(tags);
		List<Tag> tagsToReturn = new ArrayList<Tag>();
		if (null != cleanTags && !cleanTags.isEmpty()) {

			// Creating the tag object if the name is not null and not blank
			for (String tagString : cleanTags) {
				if (null != tagString && !tagString.isEmpty()) {
					String type = null;
					String tagname = null;
					String tagvalue = null;
					String status = null;
					// Expected form: type:name=value(status), where only the name is required. For
					// example, "color:shade=red(VO)" gives category color, name shade, value red
					// and status VO. Without parentheses the status is PL.
					if (!tagString.contains("(")) {
						status = "PL";
					} else {
						status = tagString.substring(tagString.indexOf("(") + 1,
								tagString.indexOf(")"));
						tagString = tagString.substring(0,
								tagString.indexOf("("));
					}

					// separate the type and tagname
					String[] split = tagString.split(":");

					if (split.length > 1) { // type and tagname
						type = split[0];
						tagname = split[1];
					} else { // no type, just tagname
						tagname = split[0];
					}

					// separate the tagname and tagvalue
					split = tagname.split("=");
					if (split.length > 1) { // tagvalue and tagname
						tagname = split[0];
						tagvalue = split[1];
					}

					try {
						if (null != type) {
							type = URLDecoder.decode(type, "UTF-8");
						}
						if (null != tagvalue) {
							tagvalue = URLDecoder.decode(tagvalue, "UTF-8");
						}

						Tag temp = new TagImpl(type, URLDecoder
								.decode(tagname, "UTF-8"), tagvalue, aid,
								null);
						
						temp.setStatus(status);

						// The date is read from the asset's own row, not from the tag, and it is
						// looked up again for every tag string.
						FTValList vIn = new FTValList();
						vIn.setValString("TYPE", aid.getType());
						vIn.setValString("FIELD1", "id");
						vIn.setValString("VALUE1", String.valueOf(aid.getId()));
						vIn.setValString("LIST", "outputList");
						AssetDispatcher.List(ics, vIn);
						IList aList = ics.GetList("outputList", true);

						try {
							temp.setUpddateddate(aList.getValue("updateddate"));
						} catch (NoSuchFieldException nsfe) {
							throw new RuntimeException(nsfe);
						}

						tagsToReturn.add(temp);
					} catch (UnsupportedEncodingException uee) {
						throw new RuntimeException(uee);
					}

				}
			}

		}

		return tagsToReturn;
	}

	/**
	 * Returns a List of URL-encoded tag Strings
	 * 
	 * @param tagObjects
	 * @return
	 */
	public static List<String> getEncodedTagStrings(List<Tag> tagObjects) {
		List<String> tagStrings = new ArrayList<String>();

		// Builds type:name=value without a status suffix. A blank type or value is left out along
		// with its separator.
		for (Tag tag : tagObjects) {
			try {
				String tagString = "";
				// see if there is a Tag type
				if (Utilities.goodString(tag.getType())) {
					tagString += URLEncoder.encode(tag.getType(), "UTF-8")
							+ ":";
				}

				// add the encoded tag name
				tagString += URLEncoder.encode(tag.getName(), "UTF-8");

				// see if there's a tag value and add it if necessary
				if (Utilities.goodString(tag.getValue())) {
					tagString += "=" + URLEncoder.encode(tag.getValue(), "UTF-8");
				}
				tagStrings.add(tagString);

			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException(uee);
			}
		}

		return tagStrings;
	}

	/**
	 * Returns a List of the tag names
	 * 
	 * @param tagObjects
	 * @return
	 */
	public static List<String> getTagStrings(List<Tag> tagObjects) {
		List<String> tagStrings = new ArrayList<String>();

		for (Tag tag : tagObjects) {
			try {
				tagStrings.add(new String(tag.getName().getBytes("UTF-8"), "UTF-8"));

			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException(uee);
			}
		}

		return tagStrings;
	}

	/**
	 * Splits on commas, then drops duplicates and sorts. For example, "b,a,b" gives [a, b]. Pieces
	 * are not trimmed, so " a" and "a" stay distinct.
	 */
	public static List<String> getTagList(String tags) {
		List<String> tagList = Collections.emptyList();
		if (null != tags && tags.length() > 0) {
			tagList = new ArrayList<String>(new TreeSet<String>(Arrays.asList(tags.split(","))));
		}
		return tagList;
	}


	/**
	 * The names are joined raw with ", " and not URL-encoded. An empty or null list gives "".
	 */
	public static String getEncodedTagsAsString(List<Tag> tagObjects) {
		StringBuilder sb = new StringBuilder();
		if (null != tagObjects && !tagObjects.isEmpty()) {
			Iterator<Tag> it =  tagObjects.iterator();
			Tag tag = it.next();
			sb.append(tag.getName());
			while(it.hasNext()) {
				tag = it.next();
				sb.append(", ").append(tag.getName());
			}
			
		}
		return sb.toString();
	}

	public static List<String> getTagnamesFrom(ICS ics, List<String> encodedTags) {
		List<String> tagNames = new ArrayList<String>();
		for (String encodedTag : encodedTags) {
			// Every string must carry a "(status)" suffix, unlike getTags, which accepts strings
			// without one.
			encodedTag = encodedTag.substring(0, encodedTag.indexOf("("));
			String[] split = encodedTag.split(":");
			String tagname = null;
			if (split.length > 1) { // type and tagname
				tagname = split[1];
			} else { // no type, just tagname
				tagname = split[0];
			}

			// separate the tagname and tagvalue
			split = tagname.split("=");
			if (split.length > 1) { // tagvalue and tagname
				tagname = split[0];
			}

			try {
				tagNames.add(URLDecoder.decode(tagname, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// A name that cannot be decoded is logged and left out of the result.
				e.printStackTrace();
			}
		}
		return tagNames;
	}
}
