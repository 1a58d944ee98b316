package velvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class VelviTraTest {
    private VelviTra frame;
    
    @After
    public void closeWindow() {
        if (frame != null) {
            frame.dispose();
        }
    }
    
    @Test
    public void mainOpensWindowWithFieldAndButton() {
        VelviTra.main(new String[0]);
        for (final Frame f : Frame.getFrames()) {
            if (f instanceof VelviTra && f.isVisible()) {
                frame = (VelviTra)f;
            }
        }
        assertNotNull(frame);
        assertEquals("WFE-S Updater", frame.getTitle());
        assertTrue(find(frame.getContentPane(), JTextField.class) == frame.inputURL);
        assertEquals("Update", find(frame.getContentPane(), JButton.class).getText());
    }
    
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
