/*
 * Starts a local HTTP server on a free port, then runs the headless MicroEmulator with App in the
 * same JVM. The tests then check SystemUtils against live state: screens, file listing, URL
 * opening, record stores, downloads and small helpers. Emulator messages collect in a shared
 * vector, so the effects of openUrl can be seen. All tests share App.midlet, App.gui and the
 * emulated file system.
 */
package bridano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs SystemUtils through the App that MicroEmulator starts in this JVM. Exit ends the MIDlet, so
 * its test sorts last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemUtilsTest {

	/**
	 * The listener below fills this from the emulator's message thread, so tests poll its size
	 * rather than read it once.
	 */
	private static final Vector messages = new Vector();
	private static HttpServer server;

	@BeforeClass
	public static void startApp() throws Exception {
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				messages.addElement(text);
			}
		});
		// Port 0 lets the OS pick a free port, and url reads the real one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = "abc".getBytes("UTF-8");
				// A response length of 0 sends the body chunked, with no declared length.
				exchange.sendResponseHeaders(200,
					exchange.getRequestURI().getPath().equals("/chunked") ? 0 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// Launched last, after the server is listening, so App runs with the file system
		// implementation named here and the system class loader.
		Headless.main(new String[] {"--appclassloader", "system", "--impl",
			"org.microemu.cldc.file.FileSystem", "bridano.App"});
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 100 times at 20 ms, about two seconds, because setCurrent takes effect
	 * asynchronously; returns whether screen became current.
	 */
	private static boolean shows(Displayable screen) throws InterruptedException {
		for (int i = 0; (i < 100) && (App.gui.display.getCurrent() != screen); i++)
			Thread.sleep(20);
		return App.gui.display.getCurrent() == screen;
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void startShowsTheMainScreen() throws Exception {
		assertSame(App.midlet, MIDletBridge.getCurrentMIDlet());
		assertTrue(shows(App.gui.getCurrentScreen()));
	}

	@Test
	public void showMainScreenComesBackFromTheBackground() throws Exception {
		App.gui.display.setCurrent(new Form("other"));
		// Called before showMainScreen so the main form has to be restored rather than just left
		// current.
		SystemUtils.clearDisplay();
		SystemUtils.showMainScreen();
		assertTrue(shows(App.gui.getCurrentScreen()));
	}

	@Test
	public void filesAreListedAndSized() throws Exception {
		// The emulator maps the root c/ to this directory under the user's home, so a file written
		// here is listed as c/a.txt.
		File c = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		c.mkdirs();
		OutputStream out = new FileOutputStream(new File(c, "a.txt"));
		out.write(new byte[5]);
		out.close();
		StringList list = new StringList();
		// Zero signals success. listDirectory replaces the list's contents, so only a.txt remains
		// after the roots.
		assertEquals(0, SystemUtils.listRoots(list));
		assertTrue(list.contains("c/"));
		assertEquals(0, SystemUtils.listDirectory("c/", list));
		assertEquals(1, list.size());
		assertEquals("a.txt", list.elementAt(0));
		assertEquals(5, SystemUtils.getFileSize("c/a.txt"));
	}

	@Test
	public void filesThatCannotBeReadGiveMinusOne() {
		assertEquals(-1, SystemUtils.listDirectory("c/missing/", new StringList()));
		// The host gives a size for a missing file; a URL with no root fails to open.
		assertEquals(-1, SystemUtils.getFileSize(""));
	}

	@Test
	public void openUrlAddsHttpOnlyWhenNeeded() throws Exception {
		SystemUtils.openUrl("example.org");
		SystemUtils.openUrl("HTTPS://example.org");
		SystemUtils.openUrl("file:///c/a.txt");
		// openUrl reports through emulator messages asynchronously, so this waits up to about two
		// seconds for three of them.
		for (int i = 0; (i < 100) && (messages.size() < 3); i++)
			Thread.sleep(20);
		String all = messages.toString();
		assertTrue(all, all.indexOf(" http://example.org") != -1);
		assertTrue(all, all.indexOf(" HTTPS://example.org") != -1);
		assertTrue(all, all.indexOf(" file:///c/a.txt") != -1);
	}

	@Test
	public void recordStoreKeepsTheLastSave() throws Exception {
		SystemUtils.saveToRecordStore("fresh", new byte[] {1, 2});
		assertArrayEquals(new byte[] {1, 2}, SystemUtils.loadFromRecordStore("fresh"));
		// A second save overwrites rather than appends, which the single record counted below
		// confirms.
		SystemUtils.saveToRecordStore("fresh", new byte[] {3});
		assertArrayEquals(new byte[] {3}, SystemUtils.loadFromRecordStore("fresh"));
		RecordStore rs = RecordStore.openRecordStore("fresh", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		// A store never created loads as null instead of throwing.
		assertNull(SystemUtils.loadFromRecordStore("never saved"));
	}

	@Test
	public void downloadGivesTheDeclaredBody() {
		assertArrayEquals("abc".getBytes(), SystemUtils.downloadResource(url("/body")).bytes);
	}

	@Test
	public void downloadGivesNullForUnknownLengthOrFailure() {
		// With no declared length the download gives null. Nothing listens on port 1, so that
		// connection fails and also gives null.
		assertNull(SystemUtils.downloadResource(url("/chunked")));
		assertNull(SystemUtils.downloadResource("http://127.0.0.1:1/"));
	}

	@Test
	public void deviceTypeRunsOnTheHiddenStringsAsWritten() {
		assertEquals(11, SystemUtils.detectDeviceType());
	}

	@Test
	public void smallRules() {
		// Null and trailing non-digits both parse as 0 instead of throwing.
		assertEquals(0, SystemUtils.parseLongSafe(null));
		assertEquals(0, SystemUtils.parseLongSafe("12x"));
		assertEquals(1, SystemUtils.parseLongSafe("4294967297"));
		assertTrue(SystemUtils.classExists("bridano.App"));
		assertFalse(SystemUtils.classExists("bridano.Missing"));
		// A thousand draws give some confidence that negative values never come back.
		for (int i = 0; i < 1000; i++)
			assertTrue(SystemUtils.nextRandom() >= 0);
	}

	@Test
	public void zExitEndsTheMidlet() throws Exception {
		// Calls the listener directly with a null command, which it ignores, then waits up to
		// about two seconds for the emulator to drop App.
		App.gui.commandAction(null, App.gui.getCurrentScreen());
		for (int i = 0; (i < 100) && (MIDletBridge.getCurrentMIDlet() == App.midlet); i++)
			Thread.sleep(20);
		assertNotSame(App.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
