/*
 * Tests device detection and device grouping by the mobility tags against tables and files made in
 * the home folder. prepareHome writes a two-device repository file, copies futuretense.ini from
 * the classpath and appends the repository path and a free receiver port, and writes a 37 by 61
 * PNG under upload/Device. given() creates the DeviceGroup and Device tables with three groups and
 * two devices, then sets render mode preview. load sets the useragent variable before LoadDevice
 * stores a device under a name, and Get and Capability read that name later in the same test.
 */
package com.ralbevex.mobility;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.ralbevex.mobility.beans.DeviceImageBean;
import com.ralbevex.mobility.beans.DeviceGroupBean;
import com.ralbevex.mobility.beans.SkinInfoBean;

/**
 * Through the runner's session, on a device repository file written here, two user agents are
 * detected as devices and put in their device groups by the mobility tags; the groups and a group's
 * skins are listed; a device image's dimensions are read from its picture, which a receiver serving
 * this home in its own process hands out as a blob.
 */
public class MobilityJobTest extends RunnerSession {

	@Override
	protected void prepareHome(File dir) throws Exception {
		// Only the ipad entry carries model_name iPad, the capability the grouping test reads for
		// the tab device.
		File devices = home.newFile("devices.xml");
		Files.write(devices.toPath(), ("<devices><device id=\"iphone\" useragent=\"iPhone\"><capability name=\"model_name\" value=\"iPhone\"/>"
				+ "<capability name=\"dual_orientation\" value=\"true\"/></device>"
				+ "<device id=\"ipad\" useragent=\"iPad\"><capability name=\"model_name\" value=\"iPad\"/></device></devices>")
				.getBytes(StandardCharsets.UTF_8));
		// The resource stream is closed by try-with-resources once it is copied; the settings
		// below are appended to this copy.
		File ini = new File(dir, "futuretense.ini");
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("futuretense.ini")) {
			Files.copy(in, ini.toPath());
		}
		int port;
		// Port 0 lets the system choose a free port; the socket is closed right away so that the
		// port number can be handed to the receiver as cs.receiverport.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Backslashes are turned into forward slashes, so a Windows path is written into the ini
		// file without them.
		Files.write(ini.toPath(), ("\nmobility.devicerepository=" + devices.getPath().replace('\\', '/') + "\ncs.receiverport=" + port + "\n")
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		File png = new File(dir, "upload/Device/iphone.png");
		png.getParentFile().mkdirs();
		// 37 and 61 are the width and height the image test expects, and the file name matches
		// device 21's urlimage iphone.png.
		ImageIO.write(new BufferedImage(37, 61, BufferedImage.TYPE_INT_RGB), "png", png);
	}

	@Before
	public void given() {
		// Group 11 matches by user agent iPhone, group 12 by the device name ipad, and group 13 is
		// inactive. Device 22 belongs to group 11 but is disabled, which the skins test relies on.
		run(CM + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64)",
				CM + "ftcmd=addrow tablename=AssetType id=5 assettype=DeviceGroup",
				CM + "ftcmd=createtable tablename=DeviceGroup systable=obj colname0=name colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64)"
						+ " colname2=devicegroupsuffix colvalue2=VARCHAR(32) colname3=useragent colvalue3=VARCHAR(64) colname4=capabilities colvalue4=VARCHAR(64)"
						+ " colname5=devicenamelist colvalue5=VARCHAR(64) colname6=priority colvalue6=INTEGER colname7=active colvalue7=VARCHAR(1)"
						+ " colname8=status colvalue8=VARCHAR(2)",
				CM + "ftcmd=createtable tablename=Device systable=obj colname0=name colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64)"
						+ " colname2=status colvalue2=VARCHAR(2) colname3=enabled colvalue3=VARCHAR(1) colname4=ownerid colvalue4=BIGINT"
						+ " colname5=width colvalue5=INTEGER colname6=height colvalue6=INTEGER colname7=leftoffset colvalue7=INTEGER"
						+ " colname8=topoffset colvalue8=INTEGER colname9=urlimage colvalue9=VARCHAR(64) colname10=useragent colvalue10=VARCHAR(64)"
						+ " colname11=manufacturer colvalue11=VARCHAR(64) colname12=pixelratio colvalue12=VARCHAR(8) colname13=urlthumbnailimage colvalue13=VARCHAR(64)",
				CM + "ftcmd=addrow tablename=DeviceGroup id=11 name=Smartphone devicegroupsuffix=_phone useragent=iPhone priority=1 active=Y status=PL",
				CM + "ftcmd=addrow tablename=DeviceGroup id=12 name=Tablet devicegroupsuffix=_tablet devicenamelist=ipad priority=2 active=Y status=PL",
				CM + "ftcmd=addrow tablename=DeviceGroup id=13 name=Retired devicegroupsuffix=_old useragent=iPad priority=0 active=N status=PL",
				CM + "ftcmd=addrow tablename=Device id=21 name=iPhone description=phone status=PL enabled=Y ownerid=11 width=320 height=640"
						+ " leftoffset=10 topoffset=20 urlimage=iphone.png pixelratio=2 \"useragent=Mozilla/5.0 (iPhone; CPU iPhone OS 9_1)\"",
				CM + "ftcmd=addrow tablename=Device id=22 name=Off description=phone status=PL enabled=N ownerid=11 width=1 height=1"
						+ " leftoffset=0 topoffset=0 urlimage=off.png \"useragent=Mozilla/5.0 (iPhone; CPU iPhone OS 9_1)\"",
				"COM.FutureTense.Interfaces.ICS#SetVar rendermode preview");
	}

	private void load(String name, String userAgent) {
		// The user agent is quoted because it contains spaces.
		run("COM.FutureTense.Interfaces.ICS#SetVar useragent \"" + userAgent + "\"",
				"com.ralbevex.mobility.jsp.tags.LoadDevice name=" + name);
	}

	@Test
	public void twoDevicesAreDetectedAndGrouped() {
		// The phone agent contains iPhone and is expected in Smartphone with suffix _phone; the
		// iPad agent is expected in Tablet, not in the inactive Retired group that also names
		// iPad.
		load("phone", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1)");
		load("tab", "Mozilla/5.0 (iPad; CPU OS 9_1)");
		run("com.ralbevex.mobility.jsp.tags.Get name=phone property=devicegroup output=g1",
				"com.ralbevex.mobility.jsp.tags.Get name=phone property=suffix output=s1",
				"com.ralbevex.mobility.jsp.tags.Get name=tab property=devicegroup output=g2",
				"com.ralbevex.mobility.jsp.tags.Capability name=tab capability=model_name output=m2");
		assertEquals("Smartphone", ics.GetVar("g1"));
		assertEquals("_phone", ics.GetVar("s1"));
		assertEquals("Tablet", ics.GetVar("g2"));
		assertEquals("iPad", ics.GetVar("m2"));
	}

	@Test
	public void activeGroupsAndAGroupsEnabledSkinsAreListed() {
		// The inactive Retired group is left out, leaving two, with Tablet (priority 2) second;
		// the skins of group 11 leave out disabled device 22, so only device 21 remains.
		run("groups=com.ralbevex.mobility.util.MobilityUtils#getDeviceGroups",
				"skins=com.ralbevex.mobility.util.MobilityUtils#getSkinsForDeviceGroup 11");
		List<?> groups = (List<?>) ics.GetObj("groups");
		assertEquals(2, groups.size());
		assertEquals("_tablet", ((DeviceGroupBean) groups.get(1)).getDeviceGroupSuffix());
		List<?> skins = (List<?>) ics.GetObj("skins");
		assertEquals(1, skins.size());
		assertEquals(21L, ((SkinInfoBean) skins.get(0)).getId());
	}

	@Test
	public void aDeviceImagesDimensionsComeFromItsPictureOverAReceiverInItsOwnProcess() throws Exception {
		// the receiver serves this home beside the runner's session, which holds its database open
		Process receiver = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Dcs.home=" + home.getRoot(), "COM.FutureTense.CS.Receiver").redirectErrorStream(true).start();
		try {
			// Reads the receiver's merged output until a line starting with "receiving on", or
			// until the stream ends, so the image call is made only once the receiver reports it
			// is listening.
			BufferedReader out = new BufferedReader(new InputStreamReader(receiver.getInputStream(), StandardCharsets.UTF_8));
			for (String line = out.readLine(); line != null && !line.startsWith("receiving on"); line = out.readLine()) {
			}
			// Device 21's urlimage is the PNG written in prepareHome, so its pixel dimensions come
			// back as 37 by 61.
			run("image=com.ralbevex.mobility.util.MobilityUtils#getDeviceImage 21");
		} finally {
			// destroy in finally stops the child process even when the wait or the call throws.
			receiver.destroy();
		}
		DeviceImageBean image = (DeviceImageBean) ics.GetObj("image");
		assertEquals(37, image.getPixelDimensions().getDeviceWidth());
		assertEquals(61, image.getPixelDimensions().getDeviceHeight());
	}

	@Test
	public void anUnknownPropertyOrANameWithNoDeviceSetsTheirErrno() {
		load("phone", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_1)");
		run("com.ralbevex.mobility.jsp.tags.Get name=phone property=color");
		// -3700 is expected for a property Get does not know, -3702 for a name no LoadDevice
		// stored.
		assertEquals(-3700, ics.GetErrno());
		run("com.ralbevex.mobility.jsp.tags.Get name=nothing property=suffix");
		assertEquals(-3702, ics.GetErrno());
	}
}
