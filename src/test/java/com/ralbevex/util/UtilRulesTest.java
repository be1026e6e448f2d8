/*
 * Calls ImageUtil and BlobUtil statically on the session's ics. The tests cover thumbnail sizes,
 * input that is not an image, the blob URL with a missing id or a header without a value, and the
 * fallback content type.
 */
package com.ralbevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ralbevex.RunnerSession;

/** Thumbnail sizes, blob URL parameters, content types by name. */
public class UtilRulesTest extends RunnerSession {

	@Test
	public void thumbnailKeepsTheRatioInAWideBoxAndIsNullForNoImage() {
		// The 8 x 6 image must fit a 20 x 3 box, so the height limits it. Six shrinks to three,
		// which halves both sides and gives 4 x 3.
		assertEquals("4 x 3", ImageUtil.getImageDimensions(ImageUtil.createThumbnail(UtilJobTest.PNG, 20, 3)));
		assertNull(ImageUtil.createThumbnail("bm90IGFuIGltYWdl", 4, 4));
		assertNull(ImageUtil.getImageFormat("not an image".getBytes()));
	}

	@Test
	public void blobUrlNeedsItsFourPartsAndSkipsHeadersWithoutValue() {
		Map<String, String> params = new HashMap<String, String>();
		// With a null id the URL is the empty string, even though the other parts are given.
		assertEquals("", BlobUtil.getBlobUrl(ics, "MungoBlobs", "id", "urldata", null, params));
		params.put("blobheadername1", "Content-Disposition");
		params.put("blobheadername2", "Content-Type");
		params.put("blobheadervalue2", "image/png");
		params.put("blobnocache", "false");
		String url = BlobUtil.getBlobUrl(ics, "MungoBlobs", "id", "urldata", "7", params);
		// Header 1 has a name but no value, so it is dropped. Header 2 and blobnocache are kept.
		assertFalse(url, url.contains("Content-Disposition"));
		assertTrue(url, url.contains("blobheadername2=Content-Type") && url.contains("blobnocache=false"));
	}

	@Test
	public void contentTypeIsUnknownWithoutAKnownExtension() {
		// No MimeType row is added here, so a null name, a name with no dot and an unlisted
		// extension all fall back to application/unknown.
		for (String name : new String[] { null, "README", "notes.xyz" }) {
			assertEquals(name, "application/unknown", BlobUtil.getContentTypeFromName(ics, name));
		}
	}
}
