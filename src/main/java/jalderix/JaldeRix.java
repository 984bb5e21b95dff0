package jalderix;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts JaldeRix: reads the configuration that the window writes on exit
 * into the working directory, sets its look and feel and shows the window.
 */
public class JaldeRix {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JaldeRixConfig config = JaldeRixConfig.load("jalderix configuration.xml");
                try {
                    UIManager.setLookAndFeel(config.look_and_feel);
                } catch (Exception e) {
                    System.err.println("Look and feel " + config.look_and_feel
                                       + " not available: " + e);
                }
                JaldeRixFrame frame = new JaldeRixFrame(config);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
