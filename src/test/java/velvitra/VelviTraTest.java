/*
 * Tests a Swing window by launching it through its main method, typing a URL into its field,
 * clicking its button on the event thread, then checking the file left in the working directory. A
 * stub HTTP service runs once per class as a child Java process that serves files from a temporary
 * folder. The JVM's HTTP proxy properties point at the stub, so requests that use the default
 * proxy settings reach it. After each test the window is disposed and output files are deleted.
 */
package velvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VelviTraTest {
    @ClassRule
    public static final TemporaryFolder pages = new TemporaryFolder();
    private static Process updaterService;
    private VelviTra frame;
    
    @BeforeClass
    public static void startUpdaterService() throws Exception {
        final String java = System.getProperty("java.home") + "/bin/java";
        // Port 0 lets the stub bind any free port, and merging stderr into stdout lets the next
        // read see a startup error too.
        updaterService = new ProcessBuilder(java, "stubs/UpdaterService.java", "0", pages.getRoot().getPath()).redirectErrorStream(true).start();
        // Blocks until the stub's first line; the port is its last word, so "UpdaterService
        // listening on port 41234" yields "41234".
        final String line = new BufferedReader(new InputStreamReader(updaterService.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
    }
    
    @AfterClass
    public static void stopUpdaterService() {
        updaterService.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
    
    @After
    public void cleanUp() {
        if (frame != null) {
            frame.dispose();
        }
        // Leftover output from one test would otherwise break another test's file checks.
        new File("velvitra-page.html").delete();
        new File("velvitra-missing.html").delete();
    }
    
    @Test
    public void mainOpensWindowWithFieldAndButton() {
        openWindow();
        assertEquals("WFE-S Updater", frame.getTitle());
        assertTrue(frame.inputURL.isShowing());
        assertEquals("Update", find(frame.getContentPane(), JButton.class).getText());
    }
    
    @Test
    public void updateAppendsNewerPageToFileNamedAfterUrl() throws Exception {
        final String page = "<html>\n<body>newer</body>\n</html>\n";
        // The stub stores a page under its URL minus the scheme, here
        // site.example/docs/velvitra-page.html.
        final Path stored = pages.getRoot().toPath().resolve("site.example/docs/velvitra-page.html");
        Files.createDirectories(stored.getParent());
        Files.write(stored, page.getBytes(StandardCharsets.UTF_8));
        update("http://site.example/docs/velvitra-page.html");
        assertEquals(page, new String(Files.readAllBytes(new File("velvitra-page.html").toPath()), StandardCharsets.UTF_8));
    }
    
    @Test
    public void updateWritesNothingWhenServiceAnswersNotexist() throws Exception {
        // No stored file exists for this URL, so the stub's checkurl answers "notexist".
        update("http://site.example/docs/velvitra-missing.html");
        assertFalse(new File("velvitra-missing.html").exists());
    }
    
    @Test
    public void updateWritesNothingWhenServiceCannotBeReached() throws Exception {
        final String port = System.getProperty("http.proxyPort");
        // Port 1 is assumed to have no listener, so the request fails; the real port is put back
        // for later tests.
        System.setProperty("http.proxyPort", "1");
        update("http://site.example/docs/velvitra-page.html");
        System.setProperty("http.proxyPort", port);
        assertFalse(new File("velvitra-page.html").exists());
    }
    
    private void update(final String url) throws Exception {
        openWindow();
        frame.inputURL.setText(url);
        // The click runs on the event thread, and invokeAndWait returns only after its handler has
        // finished.
        SwingUtilities.invokeAndWait(find(frame.getContentPane(), JButton.class)::doClick);
    }
    
    private void openWindow() {
        VelviTra.main(new String[0]);
        // Main returns no reference to its window, so it is found among all frames; disposed ones
        // are not visible, and the last match wins.
        for (final Frame f : Frame.getFrames()) {
            if (f instanceof VelviTra && f.isVisible()) {
                frame = (VelviTra)f;
            }
        }
        assertNotNull(frame);
    }
    
    /**
     * Depth-first search that returns the first component of the type, or null when there is none.
     */
    private static <T extends Component> T find(final Container container, final Class<T> type) {
        for (final Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                final T found = find((Container)c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
