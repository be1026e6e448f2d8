/*
 * Run commands install the event manager, publication, external-client, e-mail and asset-type
 * tables, then save a site whose id later commands use. The mail test writes mail.ini naming a
 * loopback server socket on a free port and starts mailServer on its own thread. It then loads
 * that file into the session before SendMail. The server thread appends each client line to
 * received, and the test reads it only after joining the thread.
 */
package com.zalralix.xcelerate.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.xcelerate.site.Publication;

/**
 * Through the runner's session an external client is configured for a site's asset type, and an
 * e-mail template is filled in and sent to a small mail server on this machine that a setting names.
 */
public class ClientsAndEmailJobTest extends RunnerSession {

	/**
	 * Written by the server thread and read by the test after join. Exceptions are appended here
	 * too, so a failing assert prints them.
	 */
	private final StringBuilder received = new StringBuilder();

	// Takes one SMTP conversation and keeps what the client said.
	private Thread mailServer(final ServerSocket server) {
		// The thread ends when QUIT arrives, when the client closes, or on an error.
		// try-with-resources closes the accepted socket in every case.
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				// The greeting goes out first, because the client waits for it before sending its
				// first command.
				out.write("220 ready\r\n");
				out.flush();
				boolean data = false;
				for (String line; (line = in.readLine()) != null;) {
					received.append(line).append('\n');
					// Outside DATA, each line gets 250 ok, DATA gets 354 go and QUIT gets 221 bye.
					// Inside DATA, lines get no reply until the lone '.', which gets 250 queued.
					// Example: HELO→250 ok, DATA→354 go, body lines silent, '.'→250 queued.
					String reply = data ? (line.equals(".") ? "250 queued" : null) : line.startsWith("DATA") ? "354 go" : line.startsWith("QUIT") ? "221 bye" : "250 ok";
					// Computed after the reply, so the DATA line itself is answered as a command.
					// The flag turns on after DATA and off at the lone '.'.
					data = data ? !line.equals(".") : line.startsWith("DATA");
					if (reply != null) {
						out.write(reply + "\r\n");
						out.flush();
					}
					// Breaking after the reply lets the client receive 221 before the socket
					// closes.
					if (line.startsWith("QUIT")) {
						break;
					}
				}
			} catch (Exception e) {
				received.append(e);
			}
		});
		t.start();
		return t;
	}

	@Test
	public void clientIsConfiguredAndTheMailReachesTheServer() throws Exception {
		// AssetType is installed and an Article row is added directly, so the client and its
		// config can name the type.
		run("com.zalralix.xcelerate.common.EventManager#install", "publication.Install ACLLIST=Browser",
				"externalclientsmanager.Install ACLLIST=Browser", "externalclientsconfigmanager.Install ACLLIST=Browser",
				"emailmanager.Install ACLLIST=Browser", "com.zalralix.xcelerate.asset.AssetType#Install null null Browser false",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=Article plural=Articles"
						+ " logic=com.zalralix.xcelerate.asset.Asset description=Article usesearchindex=0",
				"s=com.zalralix.xcelerate.site.Publication#new SiteA desc sa", "@s#Save");
		String site = String.valueOf(((Publication) ics.GetObj("s")).GetObjectId());
		// The client is tied to the site's id, so the enabled-types list for that client and site
		// has one row.
		run("externalclientsmanager.Create OBJVARNAME=c", "externalclientsitem.SetClientApp NAME=c VALUE=WordEditor",
				"externalclientsitem.SetAssetType NAME=c VALUE=Article", "externalclientsitem.SetPubId NAME=c VALUE=" + site,
				"externalclientsmanager.Save OBJECT=c", "externalclientsitem.GetID NAME=c VARNAME=cid",
				"externalclientsmanager.GetEnabledAssetTypesForAClient CLIENTAPP=WordEditor SITE=" + site + " LISTVARNAME=types");
		assertEquals(1, ics.GetList("types").numRows());
		// The config item refers to the client through the id that GetID stored in cid.
		run("externalclientsconfigmanager.Create OBJVARNAME=cfg", "externalclientsconfigitem.SetClientId NAME=cfg VALUE=" + ics.GetVar("cid"),
				"externalclientsconfigitem.SetSubType NAME=cfg VALUE=Article", "externalclientsconfigitem.SetProperty NAME=cfg VALUE=template",
				"externalclientsconfigitem.SetAction NAME=cfg VALUE=open", "externalclientsconfigitem.SetValue NAME=cfg VALUE=story.dot",
				"externalclientsconfigmanager.Save OBJECT=cfg",
				"externalclientsconfigmanager.GetItemList CLIENTID=" + ics.GetVar("cid") + " ACTION=open LISTVARNAME=cfgs");
		assertEquals(1, ics.GetList("cfgs").numRows());

		// Variables.who and Variables.what in the subject and body are replaced from PARAMS. The
		// %20 in the body's value comes out as a space.
		run("emailmanager.Create OBJVARNAME=m", "email.SetName NAME=m VALUE=Assigned", "email.SetSubject NAME=m VALUE=\"Task for Variables.who\"",
				"email.SetBody NAME=m VALUE=\"Please review Variables.what.\"", "emailmanager.Save OBJECT=m", "emailmanager.Load NAME=Assigned OBJVARNAME=m2",
				"email.TranslateSubject NAME=m2 PARAMS=who=hal VARNAME=subj", "email.TranslateBody NAME=m2 PARAMS=what=the%20story VARNAME=body");
		assertEquals("Task for hal", ics.GetVar("subj"));
		assertEquals("Please review the story.", ics.GetVar("body"));

		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Files.write(new File(home.getRoot(), "mail.ini").toPath(), ("cs.emailhost=127.0.0.1:" + server.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
			Thread t = mailServer(server);
			// futuretense.ini and mail.ini are loaded together so cs.emailhost names the local
			// server. SendMail's result is kept in sent.
			run("COM.FutureTense.Interfaces.ICS#LoadProperty futuretense.ini;mail.ini",
					"sent=COM.FutureTense.Interfaces.ICS#SendMail hal@localhost \"" + ics.GetVar("subj") + "\" \"" + ics.GetVar("body") + "\" null text/plain null");
			// Waits at most ten seconds. If the exchange stalls, the asserts below fail on
			// received instead of the test hanging.
			t.join(10000);
		}
		assertEquals(Boolean.TRUE, ics.GetObj("sent"));
		assertTrue(received.toString(), received.toString().contains("RCPT TO:<hal@localhost>\n"));
		assertTrue(received.toString(), received.toString().contains("Subject: Task for hal\n"));
		// The body line directly before the lone '.' shows the DATA section ended right after the
		// body.
		assertTrue(received.toString(), received.toString().contains("\nPlease review the story.\n.\n"));
	}

	@Test
	public void deleteWithoutIdIsAnError() {
		run("emailmanager.Delete");
		assertEquals(-10004, ics.GetErrno());
	}
}
