/*
 * Runs synovex's WebServiceHelper against a local HTTP server from LaunchActivityTest: server time
 * format, upload under a folder and at the top level, the file list, and the existence check.
 */
package synovex.serialnumber.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixranor.activity.LaunchActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebServiceHelperTest {

	/** Server time, upload and the file list come from the stand-in; an upload that does not arrive says so. */
	@Test
	public void serverTimeUploadAndFileList() throws Exception {
		HttpServer server = LaunchActivityTest.startStandInServer();
		try {
			WebServiceHelper ws = new WebServiceHelper();
			assertTrue(ws.getsystemtime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			File take = new File("target/i11_take.mid");
			// A small file that begins with a MIDI header is enough to upload.
			Files.write(take.toPath(), new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6 });
			assertNull(ws.getFileName("Record", "mid"));
			ws.uploadFile(take.getPath(), "Record");
			assertEquals(Arrays.asList("i11_take.mid"), ws.getFileName("Record", "mid"));
			assertEquals("1", ws.checkFileExit("Record/i11_take.mid"));
			assertEquals("0", ws.checkFileExit("i11_take.mid"));
			assertEquals("1", ws.uploadTest(take.getPath()));
			assertEquals("1", ws.checkFileExit("i11_take.mid"));
			// Port 0 gets a free port, and the socket is closed at once, so pointing the proxy
			// there makes the upload fail to connect.
			int closedPort;
			try (ServerSocket socket = new ServerSocket(0)) {
				closedPort = socket.getLocalPort();
			}
			LaunchActivityTest.useProxy(closedPort);
			assertEquals("0", ws.uploadTest(take.getPath())); // the service is down
		} finally {
			// Runs even when an assertion fails, so no later test inherits the server or the
			// proxy.
			server.stop(0);
			LaunchActivityTest.clearProxy();
		}
	}
}
