package jalderix;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * The settings of the JaldeRix window, kept between runs in an SSax
 * document, e.g.
 * <jalderix>
 *     <default_working_directory>/home/me</default_working_directory>
 *     <window_width>900</window_width>
 *     <window_height>800</window_height>
 *     <start_maximized>false</start_maximized>
 *     <auto_reload_last_project>true</auto_reload_last_project>
 *     <recent_limit>5</recent_limit>
 *     <look_and_feel>javax.swing.plaf.metal.MetalLookAndFeel</look_and_feel>
 *     <recent>/home/me/newest.xml</recent>
 *     <recent>/home/me/older.xml</recent>
 * </jalderix>
 */
public class JaldeRixConfig {
    String default_working_directory = System.getProperty("user.dir");
    Dimension window_size = new Dimension(900, 800);
    boolean start_maximized = false;
    boolean auto_reload_last_project = false;
    // Paths of opened designs, newest first.
    Vector recent = new Vector();
    // How many of them the Recent menu shows and save keeps.
    int recent_limit = 5;
    // Class name of the look and feel.
    String look_and_feel = UIManager.getCrossPlatformLookAndFeelClassName();

    public SSax save() {
        SSax ssax = new SSax("jalderix");
        ssax.add("default_working_directory", default_working_directory);
        ssax.add("window_width", Integer.toString(window_size.width));
        ssax.add("window_height", Integer.toString(window_size.height));
        ssax.add("start_maximized", String.valueOf(start_maximized));
        ssax.add("auto_reload_last_project", String.valueOf(auto_reload_last_project));
        ssax.add("recent_limit", Integer.toString(recent_limit));
        ssax.add("look_and_feel", look_and_feel);
        for (int i = 0; i < recent.size() && i < recent_limit; i++)
            ssax.add("recent", (String)recent.elementAt(i));
        return ssax;
    }

    // Reads what save wrote; the defaults when the file is absent or
    // unreadable.
    public static JaldeRixConfig load(String filename) {
        JaldeRixConfig config = new JaldeRixConfig();
        try {
            SSax ssax = SSax.load(filename);
            config.default_working_directory = ssax.get("default_working_directory");
            config.window_size = new Dimension(Integer.parseInt(ssax.get("window_width")),
                                               Integer.parseInt(ssax.get("window_height")));
            config.start_maximized = Boolean.valueOf(ssax.get("start_maximized")).booleanValue();
            config.auto_reload_last_project =
                Boolean.valueOf(ssax.get("auto_reload_last_project")).booleanValue();
            config.recent_limit = Integer.parseInt(ssax.get("recent_limit"));
            config.look_and_feel = ssax.get("look_and_feel");
            config.recent = ssax.getAll("recent");
        } catch (Exception e) {
            return new JaldeRixConfig();
        }
        return config;
    }
}
