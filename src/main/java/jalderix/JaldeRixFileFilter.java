package jalderix;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one of its extensions.
 */
public class JaldeRixFileFilter extends FileFilter {
    private Vector extensions = new Vector();
    private String description = "";

    // An extension without the dot, e.g. "xml".
    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return description;
    }
    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }
}
