package com.ralbevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Utilities: through the runner's session, an image handed in as a data URL is read, thumbnailed
 * and encoded again, a blob URL is made, a file's content type is found and the session locale falls
 * back when no locales are installed, else is the installed one the browser asks for.
 */
public class UtilJobTest extends RunnerSession {

	/** An 8 x 6 PNG. */
	static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEklEQVR4nGP4z8CAFWEXpZMEADMoL9HswQX5AAAAAElFTkSuQmCC";

	private Object run(String call) {
		runner.run("r=" + call);
		return ics.GetObj("r");
	}

	@Test
	public void imagesBlobsAndLocales() {
		runner.run("png=com.ralbevex.util.ImageUtil#decodeBase64 " + PNG + " true");
		assertEquals("8 x 6", run("com.ralbevex.util.ImageUtil#getImageDimensions @png"));
		assertEquals(PNG, run("com.ralbevex.util.ImageUtil#encodeBase64 @png true"));
		runner.run("th=com.ralbevex.util.ImageUtil#createThumbnail " + PNG + " 4 4");
		assertEquals("4 x 3", run("com.ralbevex.util.ImageUtil#getImageDimensions @th"));

		String url = (String) run("com.ralbevex.util.BlobUtil#getBlobUrl MungoBlobs id urldata 1001 blobheadername1=Content-Type blobheadervalue1=image/png");
		assertTrue(url, url.contains("BlobServer?") && url.contains("blobwhere=1001") && url.contains("blobheadervalue1=image%2Fpng"));

		runner.run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=MimeType extension=png mimetype=image/png");
		assertEquals("image/png", run("com.ralbevex.util.BlobUtil#getContentTypeFromName photo.PNG"));

		assertEquals("en_US", run("com.ralbevex.util.LocaleUtil#getUserLocale fr-FR,en-GB"));
		runner.run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=LocaleMap id=en_US ordinal=1");
		runner.run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=LocaleMap id=fr_FR ordinal=2");
		assertEquals("fr_FR", run("com.ralbevex.util.LocaleUtil#getUserLocale fr-FR,en-GB"));
	}
}
