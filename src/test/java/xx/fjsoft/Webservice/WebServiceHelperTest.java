/*
 * Runs the xx.fjsoft helper and the synovex helper against a local HTTP server started before and
 * stopped after each test. The server refuses registration, serial-number and purchase calls until
 * StandInServer.accept is set. The registration record file is deleted around each test, so its
 * presence shows what a call wrote.
 */
package xx.fjsoft.Webservice;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixranor.activity.LaunchActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import xx.fjsoft.Tool.myApplication;

@RunWith(RobolectricTestRunner.class)
public class WebServiceHelperTest {
	/**
	 * Record file that a successful registration writes.
	 */
	private final File record = new File(myApplication.checkFileDirPath + myApplication.checkFilePath);
	private HttpServer server;

	@Before
	public void startStandIn() throws Exception {
		server = LaunchActivityTest.startStandInServer();
		// Deletes any record left by an earlier run, so the assertion on record.exists() is
		// meaningful.
		record.delete();
	}

	@After
	public void stopStandIn() {
		server.stop(0);
		LaunchActivityTest.clearProxy();
		record.delete();
	}

	/** Both helpers' registration, serial-number and purchase calls come back refused, and no record is written. */
	@Test
	public void registrationSerialNumberAndPurchaseCallsAreRefused() throws Exception {
		WebServiceHelper ws = new WebServiceHelper();
		assertEquals("noregister_UpdateError", ws.insertInto_Register_updateReferes("R-1", true, "00:11:22", "1.0"));
		assertEquals("noregister_UpdateError", ws.update_Register_updateReferes("R-1", "00:11:22", "new phone"));
		assertEquals("NoService", ws.insertInto_Register_updateReferes_zhifubao("00:11:22", "3", "", "28", "1", "T-1"));
		assertEquals("NoRegister", ws.shichanglianer_register_repair("00:11:22"));
		assertEquals("NoRegister", ws.CustomSoftSerialnumber_Insert("pc", "S-1", "co"));
		assertEquals("NoRegister", ws.CustomSoftCkeck_Number("S-1", "pc", "co"));
		assertEquals("NoRegister", ws.CustomSoftSerial_Rapair("pc", "co"));
		assertEquals("NoRegister", ws.is_not_registered("00:11:22"));
		// A refused registration writes no record.
		assertFalse(record.exists());

		synovex.serialnumber.util.WebServiceHelper syn = new synovex.serialnumber.util.WebServiceHelper();
		assertEquals("NoRegister", syn.CustomSoftSerialnumber_Insert_V10("pc", "S-1", "co", "A"));
		assertEquals("NoRegister", syn.CustomSoftCkeck_Number("S-1", "pc", "co"));
		assertEquals("NoRegister", syn.CustomSoftSerial_Rapair_V10("pc", "co", "A"));
		assertEquals("NoRegister", syn.is_not_registered("pc"));
	}

	/** When the test makes the stand-in accept, the registration is written to the record by XmlImpl. */
	@Test
	public void acceptedRegistrationWritesTheRecord() throws Exception {
		StandInServer.accept = true;
		try {
			assertEquals("succeed", new WebServiceHelper().insertInto_Register_updateReferes("R-1", true, "00:11:22", "1.0"));
		} finally {
			// Reset in finally so later tests see refusals again, even if the call throws.
			StandInServer.accept = false;
		}
		String xml = new String(Files.readAllBytes(record.toPath()), "UTF-8");
		// The record holds the registration flag, the id, the address, the version and today's
		// date as f1 to f5.
		assertTrue(xml, xml.contains("<check><f1>true</f1><f2>R-1</f2><f3>00:11:22</f3><f4>1.0</f4><f5>" + LocalDate.now() + "</f5></check>"));
	}
}
