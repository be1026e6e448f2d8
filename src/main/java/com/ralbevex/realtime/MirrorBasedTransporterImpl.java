/*
 * Sends publish data and remote calls to a target server using the host, credentials, proxy and
 * HTTPS settings that AbstractTransporter provides. Batches go through the ICS Mirror call. Remote
 * calls first log in with a FormPoster to get a session cookie and turn it into an X-CSRF-Token
 * header. They then post the service name and parameters to the target's ContentServer URL, and
 * wrap the response page and a status code in one TransporterReply.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Util.FormPoster;
import COM.FutureTense.Util.ftStatusCode;

import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.security.util.CSRFUtility;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MirrorBasedTransporterImpl extends AbstractTransporter {

	@Override
	protected int sendBatch(ICS ics, IList list, StringBuffer sbOutput) {
		// Passes every connection setting to ICS Mirror with FW_PubDataStore as the target name
		// and returns Mirror's int status unchanged.
		return ics.Mirror(list, getHost(), getUsername(), getPassword(),
				getContextPath(), getTargetIniFile(), getPort(),
				isUseProxy(), getProxyserver(), getProxyport(), getProxyuser(),
				getProxypassword(), isUseHttps(), getHttpVersion(),
				"FW_PubDataStore", sbOutput);
	}

	@Override
	protected List<TransporterReply> remoteExecute(ICS ics, String serviceName,
			Map<String, String> params) {
		FTValList list = new FTValList();
		for (String key : params.keySet()) {
			list.setValString(key, params.get(key));
		}
		FormPoster remoteCM = new FormPoster();
		ftStatusCode vlLogin = new ftStatusCode();
		String proxyserver = this.getProxyserver();
		String proxyport = this.getProxyport();
		String proxyuser = this.getProxyuser();
		String proxypassword = this.getProxypassword();

		String remoteUrl = this.getRemoteUrl();
		int port = getPort();
		// When a proxy server is set, the proxy port must be numeric, or Integer.parseInt throws
		// NumberFormatException.
		if (Utilities.goodString(proxyserver)) {
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}

		FTValList vlHeader = new FTValList();
		remoteCM.setHeaderInformation(vlHeader);
		if (!remoteCM.setURL(remoteUrl)) {
			throw new RuntimeException("Bad url: " + remoteUrl);

		} else {
			// The cookies from this login supply the JSESSIONID. Its value, encrypted by
			// CSRFUtility, becomes the X-CSRF-Token header sent with the post below. If the
			// encryption throws, the stack trace is printed and the header stays unset.
			remoteCM.login(true, vlLogin,
					this.getUsername(), this.getPassword());

			FTValList cookies = remoteCM.getCookies();

			if (cookies != null) {
				String jsessionValue = cookies.getValString("JSESSIONID");

				if (jsessionValue != null) {
					try {
						vlHeader.setValString("X-CSRF-Token",
								CSRFUtility.encrypt(jsessionValue));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {

				// With no cookies at all, the header still gets a fixed value rather than being
				// left out.
				vlHeader.setValString("X-CSRF-Token", "X-CSRF-Token");

			}

			remoteCM.reset();
		}

		if (Utilities.goodString(proxyserver)) {
			remoteCM.setProxy(proxyserver);
			remoteCM.setProxyPort(Integer.parseInt(proxyport));
			remoteCM.setProxyUser(proxyuser);
			remoteCM.setProxyPassword(proxypassword);
		}

		remoteCM.setHeaderInformation(vlHeader);
		remoteCM.setURL(remoteUrl);

		StringBuffer remoteCS = new StringBuffer();
		if (this.isUseHttps()) {
			remoteCS.append("https://");
		} else {
			remoteCS.append("http://");
		}
		remoteCS.append(getHost());
		if (port != 0 && port != 80) {
			remoteCS.append(":" + port);
		}
		remoteCS.append(this.getContextPath());
		remoteCS.append("ContentServer");

		// The query string holds the caller's parameters plus inifile, username, the password
		// encrypted by Utilities.encryptString, pagename set to the remote element and
		// remoteMethod set to serviceName, each key and value URL-encoded.
		FTValList args = list.copy();
		args.setValString(URLEncoder.encode("inifile"),
				URLEncoder.encode(this.getTargetIniFile()));
		args.setValString(URLEncoder.encode("username"),
				URLEncoder.encode(this.getUsername()));
		args.setValString(
				URLEncoder.encode("password"),
				URLEncoder.encode(Utilities
						.encryptString(this.getPassword())));
		args.setValString(URLEncoder.encode("pagename"),
				URLEncoder.encode(this.getRemoteElement()));
		args.setValString(URLEncoder.encode("remoteMethod"),
				URLEncoder.encode(serviceName));
		String url = remoteCS.toString() + '?'
				+ Utilities.stringFromValList(args);
		
		remoteCM.setHeaderInformation(vlHeader);
		remoteCM.setURL(url);

		boolean bpost = remoteCM.post();
		String resultPage = remoteCM.getResponse();
		
		// errno is 0 when post reports success and -1 otherwise. The response text is read either
		// way and returned in the single reply.
		int errno = 0;
		if (!bpost) {			
		    errno = -1;
		}

		remoteCM.reset();
		remoteCM.setURL(this.getRemoteUrl());
		remoteCM.login(false, vlLogin, this.getUsername(),
				this.getPassword());
		remoteCM.setHeaderInformation(vlHeader);
		
		return Collections.singletonList(new TransporterReply(getRemoteUrl(), resultPage, errno));
	}

	@Override
	public List<String> listTransports() {
		// Reports this transporter as one entry, described by its toString.
		return Collections.singletonList(toString());
	}

}
