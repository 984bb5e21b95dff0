/*
 * Main window of a circuit-style simulator front end: it builds the menus, the toolbar and nested
 * split panes, then loads an XML project both into a source editor and, through a Loader, into a
 * Simulator whose components sit on the design panel. The fields simulator, currentSourceFile and
 * sourceCodeDirty hold the open project; loadFile sets them, and closeFile prompts for unsaved
 * text, then clears them. The toolbar drives the simulator through run, step, rewind, pause and
 * reset. The simulator reports back through the StatusView methods, and most of these queue their
 * Swing work on the event dispatch thread. The configuration object is applied after the
 * components are built and is written back on exit.
 */
package jalderix;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import jalderix.ExprParser.BreakPointList;
import jalderix.ExprParser.WatchList;

/**
 * Listens to its own component events only to enforce a minimum size, and registers itself with
 * each loaded simulator as its status viewer.
 */
public class JaldeRixFrame extends JFrame implements ComponentListener, StatusView {
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel contentPane;
    JMenuBar menuBar = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    JLabel statusBar = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    JSplitPane verticalSplitPane = new JSplitPane();
    JSplitPane horizontalSplitPane = new JSplitPane();
    /**
     * Tab index 0 is the Design view and index 1 the Source code view, fixed by the order they are
     * added in jbInit; other methods select index 1 to show the source.
     */
    JTabbedPane workSpaceTabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
    JPanel statusPanel = new JPanel();
    /**
     * Read-only field that updateGraphics fills with the simulator's current cycle, or empties
     * when no project is open.
     */
    JTextField currentCycleTextField = new JTextField();
    ImageIcon imageLogo;
    JToolBar quickMenuToolBar = new JToolBar();
    JButton buttonOpenFile = new JButton();
    JButton buttonClose = new JButton();
    JButton buttonHelp = new JButton();
    /**
     * Both lists start with a null simulator in jbInit, are re-initialized with each loaded
     * simulator and are reset to null by closeFile.
     */
    WatchList watchList;
    BreakPointList breakPointList;
    JSplitPane bpwSplitPane = new JSplitPane();
    JPanel breakpointPanel = new JPanel();
    JPanel watchPanel = new JPanel();
    JScrollPane MessageScrollPane = new JScrollPane();
    JTextArea messageTextArea = new JTextArea();
    BorderLayout borderLayout4 = new BorderLayout();
    JLabel messageLabel = new JLabel();
    JPanel messagePanel = new JPanel();
    JMenuItem jMenuNew = new JMenuItem();
    JMenuItem jMenuSave = new JMenuItem();
    JMenuItem jMenuSaveAs = new JMenuItem();
    JMenu jMenuOptions = new JMenu();
    JMenu jMenuLookAndFeel = new JMenu();
    JScrollPane workSpaceScrollPane = new JScrollPane();
    JPanel workSpacePanel = new JPanel();
    JMenuItem jMenuOpen = new JMenuItem();
    JScrollPane sourceCodeScrollPane = new JScrollPane();
    /**
     * Built in jbInit rather than here, together with the other components that depend on it.
     */
    JEditorPane sourceCodeJEditorPane = null;
    BorderLayout borderLayout3 = new BorderLayout();
    BorderLayout borderLayout5 = new BorderLayout();
    /**
     * Set by any key typed in the editor; cleared only by a successful save or by closeFile. It
     * decides whether closeFile asks to save and whether loadFile must close first.
     */
    boolean sourceCodeDirty = false;
    TitledBorder breakpoint_and_watches_border_style;
    TitledBorder titledBorder1;
    JLabel watchLabel = new JLabel();
    JLabel breakPointLabel = new JLabel();
    
    /**
     * Read once when the frame is built; the Look and feel menu is generated from this array, and
     * its handler matches item text against the same names.
     */
    UIManager.LookAndFeelInfo[] installed_look_and_feels = UIManager.getInstalledLookAndFeels();
    ImageIcon imageOpenFile, imageCloseFile, imageHelp, imageRun, imageStop;
    ImageIcon imageSaveFile, imageSaveAllFiles, imagePause, imageReload;
    ImageIcon imageStepBack, imageStep, imageNew;
    JButton buttonStop = new JButton();
    JButton buttonRun = new JButton();
    JButton buttonStep = new JButton();
    JButton buttonSaveFile = new JButton();
    JButton buttonNew = new JButton();
    JButton buttonPause = new JButton();
    JButton buttonReload = new JButton();
    JButton buttonStepBack = new JButton();
    /**
     * Both check boxes write straight into the configuration when toggled; the values reach disk
     * only when updateAndSaveConfiguration runs on exit.
     */
    JCheckBoxMenuItem jCheckBoxStartMaximized = new JCheckBoxMenuItem(),
            jCheckBoxMenuItemAutoReload = new JCheckBoxMenuItem();
    JMenuItem jMenuClose = new JMenuItem();
    JMenu jMenuRecent = new JMenu();
    JButton jButton1 = new JButton();
    // The simulator of the loaded project.
    Simulator simulator;
    // Currently loaded sourcefile.
    // Saved in save/save as.
    String currentSourceFile = null;
    /**
     * Starting folder for the open and save dialogs; applyConfig replaces it from the
     * configuration, each approved dialog updates it, and exit writes it back.
     */
    File current_working_directory = 
        new File(System.getProperty("user.dir"));
    // jalderix configuration.
    JaldeRixConfig ssc = null;
    
    // Construct the frame
    public JaldeRixFrame(JaldeRixConfig ssc) {
        // Stored first because applyConfig dereferences it and the check box listeners read it
        // later.
        this.ssc = ssc;
        // Window events must be enabled so processWindowEvent sees WINDOW_CLOSING and can route it
        // to the exit handler.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // A failure while building components is only printed; construction goes on with
            // whatever was built.
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Must follow jbInit, since it sets check box states and rebuilds the Recent menu, and it
        // may load the last project into the editor and design panel.
        applyConfig();
        // 100000 ms keeps a tooltip visible for about 100 seconds instead of the short default.
        ToolTipManager.sharedInstance().setDismissDelay(100000);
    }

    public void addStatusMessage(String message) {
        // The simulator may call this from another thread, so the append to the message area is
        // queued on the event dispatch thread.
        SwingUtilities.invokeLater(new StatusMessage(message));
    }

    // Apply current config to the JaldeRixFrame window.
    private void applyConfig() {
        // Requires a non-null configuration; unlike the listeners and updateAndSaveConfiguration,
        // nothing here checks for null.
        current_working_directory = new File(ssc.default_working_directory);
        // Overrides the 900x800 size that jbInit sets.
        setSize(ssc.window_size);
        // Apply maximize window
        if (ssc.start_maximized==true)
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        jCheckBoxStartMaximized.setState(ssc.start_maximized);
        jCheckBoxMenuItemAutoReload.setState(ssc.auto_reload_last_project);
        // Auto reload tries only the newest entry of the recent list, index 0.
        if (ssc.auto_reload_last_project && ssc.recent.size() > 0) {
            // A successful loadFile inserts the path at index 0 again, so removing index 0 drops
            // that new copy. Example: recent [A, B] becomes [A, A, B] after loading A, then [A, B]
            // again.
            if (loadFile(new File((String)ssc.recent.elementAt(0))))
                // Remove this file from recently used, loadFile passes if
                // the project in the file loads ok.
                ssc.recent.remove(0);
        }
        // Rebuilt here because loadFile rebuilt the menu before the duplicate entry was removed.
        updateRecentMenu();
    }

    // Button: Close File
    // Closes the currently loaded file.
    void buttonClose_actionPerformed(ActionEvent e) {
        closeFile();
    }

    // Button: New File
    // Add a xml template to the source code editor and opens that
    // tab/window.
    void buttonNew_actionPerformed(ActionEvent e) {
        // Closing first gives a changed source the save prompt and disposes any running simulator
        // before the template replaces the text.
        closeFile();
        // Minimal project naming the SoftSim simulator class with an UndoLevel of 255.
        String template = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                          + "\n"
                          + "<design>\n"
                          + "    <simulator class=\"jalderix.SoftSim\">\n"
                          + "        <property UndoLevel=\""+255+"\" />\n" 
                          + "    </simulator>\n"
                          + "</design>\n";
        statusBar.setText("New project started..");
        // Index 1 is the Source code tab, where the template is shown.
        workSpaceTabbedPane.setSelectedIndex(1);
        workSpaceTabbedPane.setEnabled(true);
        enableFileHandlingButtons(true);
        // Reload stays off until a key is typed, because currentSourceFile is still null; Save
        // goes through saveAsFile for the same reason.
        buttonReload.setEnabled(false);
        // Setting the text fires no key event, so an untouched template is not dirty and closing
        // it asks nothing.
        sourceCodeJEditorPane.setText(template);
    }
    
    // Button: Open File
    // Opens a file dialog card and ask for a project file
    // to be opened. The file is loaded after that.
    void buttonOpenFile_actionPerformed(ActionEvent e) {
        // The file to load.
        File file;
        // Open the file open dialog
        JFileChooser chooser = new JFileChooser();
        // The dialog offers only .xml files by default, matching the extension loadFile accepts.
        JaldeRixFileFilter filter = new JaldeRixFileFilter();
        filter.addExtension("xml");
        filter.setDescription("JaldeRix files (*.xml)");       
        chooser.setFileFilter(filter);
        chooser.setCurrentDirectory(current_working_directory);
        statusBar.setText("Open file...");
        if (chooser.showOpenDialog(this) ==
                        JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            // Save current working directory.
            try {
                // The chosen file's own path is stored; JFileChooser.setCurrentDirectory falls
                // back to the parent when given a file that is not a directory. A failure leaves
                // the previous directory in place.
                current_working_directory =
                    new File(file.getCanonicalPath());
            }
            catch (Exception ex) {
            }
            // Load the file
            loadFile(file);
        }
        else {
            statusBar.setText("Open file aborted");
        }
    }
    // Pause
    void buttonPause_actionPerformed(ActionEvent e) {
        // Run disables stepping; pausing makes single steps and rewinds available again.
        buttonStep.setEnabled(true);
        buttonStepBack.setEnabled(true);
        // Only reachable with a loaded project, because the simulation buttons are enabled only
        // after a successful load.
        simulator.pause();
        statusBar.setText("Simulation paused");
    }
    // Reload button
    void buttonReload_actionPerformed(ActionEvent e) {
        if (sourceCodeDirty) {
            saveFile(currentSourceFile);
        }
        // With no file yet, the save above goes through the Save As dialog, which sets
        // currentSourceFile on success, so this branch then reloads the newly chosen file.
        if (currentSourceFile!=null) {
            saveFile(currentSourceFile);
            // loadFile sees a non-null simulator and closes it first, so the design and simulator
            // are rebuilt from the saved text.
            if (loadFile(new File(currentSourceFile))) {
                statusBar.setText("Project reloaded... ("+currentSourceFile+")");
            } else {
                statusBar.setText("Error while reloading project... ("+
                                   currentSourceFile+")");
            }
        }
    }
    // Run
    void buttonRun_actionPerformed(ActionEvent e) {
        // Stepping is disabled while running; ready() and Pause enable it again.
        buttonStep.setEnabled(false);
        buttonStepBack.setEnabled(false);
        // Start the simulation
        simulator.run(-1);
        statusBar.setText("Simulation started/continiued");
    }
    // Save file button
    void buttonSaveFile_actionPerformed(ActionEvent e) {
        saveFile(currentSourceFile);
    }
    // Step back
    void buttonStepBack_actionPerformed(ActionEvent e) {
        // Moves the simulation back by one cycle.
        simulator.rewind(1);
    }
    // Step
    void buttonStep_actionPerformed(ActionEvent e) {
        // Advances one cycle; the display refresh arrives through the ready callback.
        simulator.step();
        statusBar.setText("step...");
    }
    // Stop/Reset
    void buttonStop_actionPerformed(ActionEvent e) {
        // Resets the simulator but keeps the project and design loaded.
        simulator.reset();
        statusBar.setText("Simulation ended");
    }
    // Closes the currently loaded file.
    void closeFile() {
        // Ask for save when the source
        // has been modified.
        if (sourceCodeDirty) {
            // A null parent centers the dialog on the screen; answering No discards the edits.
            int response = JOptionPane.showConfirmDialog(
                    null, "The source code is changed!\n"+
                    "Do you want to save it?",
                    "Save project?", JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                // With no file name this opens Save As; cancelling there returns false, but
                // closing continues and the text is dropped.
                saveFile(currentSourceFile);
            }
        }
        enableFileHandlingButtons(false);
        // Everything that needs a simulator is torn down only when a project loaded successfully.
        if (simulator!=null) {
            // Initialize watch- and breakpoint window
            breakPointList.initialize(null);
            watchList.initialize(null);
            // Update the value (null) into the watch-
            // and breakpoint window.
            updateGraphics();
            // Release object
            simulator.dispose();
            simulator=null;
        }
        enableSimulationButtons(false);
        // Removes the components the Loader placed on the design panel.
        workSpacePanel.removeAll();
        workSpaceTabbedPane.setEnabled(false);
        // Close current source files
        sourceCodeJEditorPane.setText("");
        currentSourceFile = null;
        // Cleared so a following loadFile or exit does not prompt again for text that was just
        // handled.
        sourceCodeDirty = false;
        // Disable buttons
        buttonSaveFile.setEnabled(false);
        jMenuSave.setEnabled(false);
        // Write status bar
        statusBar.setText("Closed project");
        // Repaint and  release resources
        repaint();
    }
    // CommandComplete
    // Called on the simulator's thread after each cycle of a run: a
    // breakpoint that holds pauses the run at this cycle.
    public void commandComplete(long cycle) {
        // updateGraphics calls the same update method and ignores its result; only here does a
        // true result stop a run.
        if (breakPointList.update(simulator))
            simulator.pause();
    }
    // Component hidden event (empty)
    public void componentHidden(ComponentEvent e) {
    }   
    // Component Moved event (empty)
    public void componentMoved(ComponentEvent e) {
       
    }   
    // Resized event
    public void componentResized(ComponentEvent e) {
        // Clamps the window to at least 600x600. Example: dragged to 500x700, it is resized to
        // 600x700, and the resulting event passes unchanged.
        int width = getWidth(),height = getHeight();
        boolean resize = false;
        final int MIN_WIDTH = 600;
        final int MIN_HEIGHT = 600;
        // Check min width
        if (width < MIN_WIDTH) {
            width = MIN_WIDTH;
            resize = true;
        }
        if (height < MIN_HEIGHT) {
            height = MIN_HEIGHT;
            resize = true;
        }
        if (resize) {
            setSize(width,height);
        }
    }
    // Component shown event (empty)
    public void componentShown(ComponentEvent e) {} 
    // Enable/disable file handling buttons and menu items.
    void enableFileHandlingButtons(boolean enable) {
        // Save is not in this group; the Save button and menu item follow sourceCodeDirty instead.
        buttonClose.setEnabled(enable);
        jMenuClose.setEnabled(enable);
        jMenuSaveAs.setEnabled(enable);
        buttonReload.setEnabled(enable);
    }
    // Enable/disable simulator buttons and menu items.
    void enableSimulationButtons(boolean enable) {
        // Covers the five simulation toolbar buttons; Run later disables only the two stepping
        // ones.
        buttonStop.setEnabled(enable);
        buttonRun.setEnabled(enable);
        buttonPause.setEnabled(enable);
        buttonStep.setEnabled(enable);
        buttonStepBack.setEnabled(enable);
    }
    // Fatal error handling
    public void fatalError(Throwable cause) {
        // Queued so the dialog and the closeFile that FatalError runs afterwards both happen on
        // the event dispatch thread.
        SwingUtilities.invokeLater(new FatalError(cause));
    }
    public void fatalError(String message) {
        SwingUtilities.invokeLater(new FatalError(message));
    }
    // Quit program menu
    public void jMenuFileExit_actionPerformed(ActionEvent e) {
        // Make sure the project is closed here.
        // This is done to confirm that other threads
        // that may exist are terminated correctly
        // by the simulator.
        closeFile();
        // Runs after closeFile so any save prompt comes first; the process then exits even if the
        // save was cancelled.
        updateAndSaveConfiguration();
        System.exit(0);
    }
    // About program menu handling
    public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
        JaldeRixFrame_AboutBox dlg = new JaldeRixFrame_AboutBox(this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        // Centers the dialog over the frame. Example: a 900-wide frame at x=100 and a 400-wide
        // dialog gives x = (900-400)/2 + 100 = 350.
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
                        (frmSize.height - dlgSize.height) / 2 + loc.y);
        // A modal dialog makes show() block until it is closed.
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }
    // Look and feel menu: switches the whole window to the installed
    // look and feel named by the menu item's text.
    void jMenuLAF_actionPerformed(ActionEvent e) {
        // The menu item's text is its action command, so the installed look and feel with that
        // name is applied.
        for (int i = 0; i < installed_look_and_feels.length; i++) {
            if (installed_look_and_feels[i].getName().equals(e.getActionCommand())) {
                try {
                    UIManager.setLookAndFeel(installed_look_and_feels[i].getClassName());
                    // Restyles the components that already exist; the chosen class name is saved
                    // to the configuration on exit.
                    SwingUtilities.updateComponentTreeUI(this);
                } catch (Exception ex) {
                    // On failure the previous look and feel stays and only the status bar reports
                    // it.
                    statusBar.setText("Look and feel failed: " + ex.getMessage());
                }
            }
        }
    }
    void jMenuNew_actionPerformed(ActionEvent e) {
        buttonNew_actionPerformed(e);
    }
    void jMenuSave_actionPerformed(ActionEvent e) {
        buttonSaveFile_actionPerformed(e);
    }
    void jMenuSaveAs_actionPerformed(ActionEvent e) {
        saveAsFile();
    }
    // Component initialization
    private void jbInit() throws Exception  {
        sourceCodeJEditorPane = new JEditorPane();
        // Icon paths are relative, so they resolve against the jalderix package on the class path.
        imageOpenFile = new ImageIcon(JaldeRixFrame.class.getResource("icons/openFile.png"));
        imageCloseFile = new ImageIcon(JaldeRixFrame.class.getResource("icons/closeFile.png"));
        imageHelp = new ImageIcon(JaldeRixFrame.class.getResource("icons/help.png"));
        imageLogo = new ImageIcon(JaldeRixFrame.class.getResource("icons/logo.png"));
        imageNew = new ImageIcon(JaldeRixFrame.class.getResource("icons/new.png"));
        imagePause = new ImageIcon(JaldeRixFrame.class.getResource("icons/pause.png"));
        imageReload = new ImageIcon(JaldeRixFrame.class.getResource("icons/reload.png"));
        imageRun = new ImageIcon(JaldeRixFrame.class.getResource("icons/run.png"));
        imageSaveAllFiles = new ImageIcon(JaldeRixFrame.class.getResource("icons/saveAllFiles.png"));
        imageSaveFile = new ImageIcon(JaldeRixFrame.class.getResource("icons/saveFile.png"));
        imageStep = new ImageIcon(JaldeRixFrame.class.getResource("icons/step.png"));
        imageStepBack = new ImageIcon(JaldeRixFrame.class.getResource("icons/stepback.png"));
        imageStop = new ImageIcon(JaldeRixFrame.class.getResource("icons/stop.png"));
        setIconImage(imageLogo.getImage());
        // The simulator is still null here, so both lists start with nothing to show.
        watchList = new WatchList();
        watchList.setMinimumSize(new Dimension(50,50));
        watchList.initialize(simulator);
        breakPointList = new BreakPointList();
        breakPointList.setMinimumSize(new Dimension(50,50));
        breakPointList.initialize(simulator);
        contentPane = (JPanel) this.getContentPane();
        breakpoint_and_watches_border_style = new TitledBorder("");
        titledBorder1 = new TitledBorder("");
        contentPane.setLayout(borderLayout1);
        // Default size; applyConfig replaces it with the configured window size.
        this.setSize(new Dimension(900, 800));
        this.setTitle("JaldeRix");
        statusBar.setText(" ");
        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        jMenuFileExit.addActionListener(new JaldeRixFrame_jMenuFileExit_ActionAdapter(this));
        jMenuHelp.setText("Help");
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.addActionListener(new JaldeRixFrame_jMenuHelpAbout_ActionAdapter(this));
        buttonOpenFile.setIcon(imageOpenFile);
        buttonOpenFile.addActionListener(new JaldeRixFrame_buttonOpenFile_actionAdapter(this));
        // The Open menu item shares the toolbar button's handler and dialog.
        jMenuOpen.addActionListener(new JaldeRixFrame_buttonOpenFile_actionAdapter(this));
        buttonOpenFile.setMaximumSize(new Dimension(29, 27));
        buttonOpenFile.setMinimumSize(new Dimension(29, 27));
        buttonOpenFile.setToolTipText("Open File");
        buttonOpenFile.setBorderPainted(false);
        buttonClose.setIcon(imageCloseFile);
        buttonClose.addActionListener(new JaldeRixFrame_buttonClose_actionAdapter(this));
        buttonClose.setMaximumSize(new Dimension(29, 27));
        buttonClose.setMinimumSize(new Dimension(29, 27));
        buttonClose.setToolTipText("Close File");
        buttonClose.setBorderPainted(false);
        buttonHelp.setIcon(imageHelp);
        buttonHelp.setMaximumSize(new Dimension(29, 27));
        buttonHelp.setMinimumSize(new Dimension(29, 27));
        buttonHelp.setToolTipText("Help");
        buttonHelp.setBorderPainted(false);
        messageTextArea.setEnabled(true);
        messageTextArea.setMinimumSize(new Dimension(30, 30));
        messageTextArea.setPreferredSize(new Dimension(259, 17));
        messageTextArea.setEditable(false);
        workSpacePanel.setBackground(Color.white);
        workSpacePanel.setMinimumSize(new Dimension(100, 100));
        bpwSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        breakpointPanel.setLayout(borderLayout2);
        watchPanel.setLayout(borderLayout3);
        watchLabel.setBorder(breakpoint_and_watches_border_style);
        watchLabel.setText("Watches");
        verticalSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        verticalSplitPane.setDoubleBuffered(false);
        verticalSplitPane.setContinuousLayout(false);
        verticalSplitPane.setLastDividerLocation(550);
        // A weight of 1.0 gives all extra height to the top pane, so the message area keeps its
        // height when the window grows.
        verticalSplitPane.setResizeWeight(1.0D);
        verticalSplitPane.addPropertyChangeListener(new JaldeRixFrame_verticalSplitPane_propertyChangeAdapter(this));
        breakPointLabel.setBorder(breakpoint_and_watches_border_style);
        breakPointLabel.setText("Breakpoints");
        buttonStop.setMaximumSize(new Dimension(29, 27));
        buttonStop.setMinimumSize(new Dimension(29, 27));
        buttonStop.setPreferredSize(new Dimension(29, 27));
        buttonStop.setToolTipText("End simulation");
        buttonStop.setBorderPainted(false);
        buttonStop.setDisabledIcon(null);
        buttonStop.setHorizontalTextPosition(SwingConstants.TRAILING);
        buttonStop.setIcon(imageStop);
        buttonStop.setText("");
        buttonStop.setVerticalAlignment(SwingConstants.CENTER);
        buttonStop.addActionListener(new JaldeRixFrame_buttonStop_actionAdapter(this));
        buttonReload.setBorderPainted(false);
        buttonReload.setMinimumSize(new Dimension(29, 27));
        buttonReload.setPreferredSize(new Dimension(29, 27));
        buttonReload.setText("");
        buttonReload.addActionListener(new JaldeRixFrame_buttonReload_actionAdapter(this));
        buttonReload.setToolTipText("Save and reload project");
        buttonReload.setIcon(imageReload);
        // Enabled only once a project is loaded or its source is edited.
        buttonReload.setEnabled(false);
        buttonReload.setMaximumSize(new Dimension(29, 27));
        buttonRun.setVerticalAlignment(SwingConstants.CENTER);
        buttonRun.addActionListener(new JaldeRixFrame_buttonRun_actionAdapter(this));
        buttonRun.setText("");
        buttonRun.setMinimumSize(new Dimension(29, 27));
        buttonRun.setPreferredSize(new Dimension(29, 27));
        buttonRun.setToolTipText("Start simulation");
        buttonRun.setBorderPainted(false);
        buttonRun.setIcon(imageRun);
        buttonRun.setMaximumSize(new Dimension(29, 27));
        buttonStep.setMaximumSize(new Dimension(29, 27));
        buttonStep.setMinimumSize(new Dimension(29, 27));
        buttonStep.setPreferredSize(new Dimension(29, 27));
        buttonStep.setToolTipText("Step");
        buttonStep.setBorderPainted(false);
        buttonStep.setIcon(imageStep);
        buttonStep.setText("");
        buttonStep.setVerticalAlignment(SwingConstants.CENTER);
        buttonStep.addActionListener(new JaldeRixFrame_buttonStep_actionAdapter(this));
        buttonStepBack.setMaximumSize(new Dimension(29, 27));
        buttonStepBack.setMinimumSize(new Dimension(29, 27));
        buttonStepBack.setPreferredSize(new Dimension(29, 27));
        buttonStepBack.setToolTipText("Step back");
        buttonStepBack.setBorderPainted(false);
        buttonStepBack.setIcon(imageStepBack);
        buttonStepBack.setText("");
        buttonStepBack.addActionListener(new JaldeRixFrame_buttonStepBack_actionAdapter(this));
        // Stays disabled until a key is typed in the editor.
        buttonSaveFile.setEnabled(false);
        buttonSaveFile.setMaximumSize(new Dimension(29, 27));
        buttonSaveFile.setMinimumSize(new Dimension(29, 27));
        buttonSaveFile.setPreferredSize(new Dimension(29, 27));
        buttonSaveFile.setToolTipText("Save");
        buttonSaveFile.setBorderPainted(false);
        buttonSaveFile.setIcon(imageSaveFile);
        buttonSaveFile.setText("");
        buttonSaveFile.setVerticalAlignment(SwingConstants.CENTER);
        buttonSaveFile.addActionListener(new JaldeRixFrame_buttonSaveFile_actionAdapter(this));
        buttonNew.setMaximumSize(new Dimension(29, 27));
        buttonNew.setMinimumSize(new Dimension(29, 27));
        buttonNew.setPreferredSize(new Dimension(29, 27));
        buttonNew.setToolTipText("New");
        buttonNew.setBorderPainted(false);
        buttonNew.setIcon(imageNew);
        buttonNew.setText("");
        buttonNew.setVerticalAlignment(SwingConstants.CENTER);
        buttonNew.addActionListener(new JaldeRixFrame_buttonNew_actionAdapter(this));
        buttonPause.setMaximumSize(new Dimension(29, 27));
        buttonPause.setMinimumSize(new Dimension(29, 27));
        buttonPause.setPreferredSize(new Dimension(29, 27));
        buttonPause.setToolTipText("Pause simulation");
        buttonPause.setBorderPainted(false);
        buttonPause.setIcon(imagePause);
        buttonPause.setText("");
        buttonPause.setVerticalAlignment(SwingConstants.CENTER);
        buttonPause.addActionListener(new JaldeRixFrame_buttonPause_actionAdapter(this));
        messagePanel.setLayout(borderLayout4);
        messageLabel.setBorder(BorderFactory.createEtchedBorder());
        messageLabel.setText("Messages");
        // Create all the LaF menu items
        for (int i = 0; i < installed_look_and_feels.length; i++) {
            JMenuItem jMenuLAF = new JMenuItem();
            jMenuLAF.setText(installed_look_and_feels[i].getName());
            jMenuLAF.addActionListener(new JaldeRixFrame_jMenuLAF_ActionAdapter(this));
            jMenuLookAndFeel.add(jMenuLAF);
        }
        jMenuNew.setIcon(imageNew);
        jMenuNew.setText("New");
        jMenuNew.addActionListener(new JaldeRixFrame_jMenuNew_actionAdapter(this));
        jMenuSave.setEnabled(false);
        jMenuSave.setIcon(imageSaveFile);
        jMenuSave.setText("Save");
        jMenuSave.addActionListener(new JaldeRixFrame_jMenuSave_actionAdapter(this));
        jMenuSaveAs.setIcon(imageSaveFile);
        jMenuSaveAs.setText("Save as");
        jMenuSaveAs.addActionListener(new JaldeRixFrame_jMenuSaveAs_actionAdapter(this));
        jMenuOptions.setText("Options");
        jMenuLookAndFeel.setText("Look and feel");
        watchList.setMinimumSize(new Dimension(50, 50));
        breakPointList.setMinimumSize(new Dimension(50, 50));
        messagePanel.setMinimumSize(new Dimension(30, 30));
        messagePanel.setPreferredSize(new Dimension(259, 100));
        MessageScrollPane.setMinimumSize(new Dimension(30, 30));
        breakpoint_and_watches_border_style.setBorder(BorderFactory.createEtchedBorder());
        jMenuOpen.setPreferredSize(new Dimension(79,21));
        jMenuOpen.setActionCommand("Open");
        jMenuOpen.setHorizontalTextPosition(SwingConstants.TRAILING);
        jMenuOpen.setIcon(imageOpenFile);
        jMenuOpen.setText("Open");
        contentPane.setMinimumSize(new Dimension(1, 1));
        workSpaceTabbedPane.setEnabled(false);
        // Any typed key marks the source as changed.
        sourceCodeJEditorPane.addKeyListener(new JaldeRixFrame_sourceCodeJEditorPane_keyAdapter(this));
        currentCycleTextField.setBorder(BorderFactory.createEtchedBorder());
        currentCycleTextField.setMinimumSize(new Dimension(150, 21));
        currentCycleTextField.setOpaque(true);
        currentCycleTextField.setPreferredSize(new Dimension(150, 21));
        currentCycleTextField.setEditable(false);
        // Placeholder until updateGraphics writes the first cycle value.
        currentCycleTextField.setText(" CurrentCycle");

        statusPanel.setLayout(borderLayout5);

        jCheckBoxStartMaximized.setText("Start with maximized window");
        jCheckBoxMenuItemAutoReload.setText("Autoload project at startup");
        
        
        // Writes into the configuration at once; the value is persisted only on exit.
        jCheckBoxStartMaximized.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                // Save value into jCheckBoxStartMaximized
                if (ssc!=null)
                    ssc.start_maximized = jCheckBoxStartMaximized.getState();
            } });
        jCheckBoxMenuItemAutoReload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Save value in jCheckBoxMenuItemAutoReload
                if (ssc!=null)
                    ssc.auto_reload_last_project=jCheckBoxMenuItemAutoReload.getState(); 
            }
            });
        jMenuClose.setIcon(imageCloseFile);
        jMenuClose.setText("Close");
        // The Close menu item shares the Close button's handler.
        jMenuClose.addActionListener(new JaldeRixFrame_buttonClose_actionAdapter(this));
        
        jMenuRecent.setIcon(imageOpenFile);
        jMenuRecent.setText("Recent");
        
        jButton1.setBorder(null);
        jButton1.setMaximumSize(new Dimension(29, 27));
        jButton1.setMinimumSize(new Dimension(29, 27));
        jButton1.setPreferredSize(new Dimension(29, 27));
        jButton1.setToolTipText("Help");
        jButton1.setIcon(imageHelp);
        jButton1.setText("");
        // Setup menubar and toolbar
        quickMenuToolBar.add(buttonNew, null);
        quickMenuToolBar.add(buttonOpenFile);

        quickMenuToolBar.add(buttonClose);
        quickMenuToolBar.addSeparator();
        quickMenuToolBar.add(buttonSaveFile, null);
        quickMenuToolBar.add(buttonReload, null);
        quickMenuToolBar.addSeparator();
        quickMenuToolBar.add(buttonRun, null);
        quickMenuToolBar.add(buttonStepBack, null);
        quickMenuToolBar.add(buttonStep, null);
        quickMenuToolBar.add(buttonPause, null);
        quickMenuToolBar.add(buttonStop, null);
        
        quickMenuToolBar.add(jButton1, null);
        quickMenuToolBar.addSeparator();
        jMenuFile.add(jMenuNew);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuOpen);
        jMenuFile.add(jMenuRecent);
        jMenuFile.add(jMenuClose);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuSave);
        jMenuFile.add(jMenuSaveAs);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add(jMenuHelpAbout);
        menuBar.add(jMenuFile);
        menuBar.add(jMenuOptions);
        menuBar.add(jMenuHelp);
        setJMenuBar(menuBar);
        contentPane.add(quickMenuToolBar, BorderLayout.NORTH);
        statusPanel.add(statusBar, BorderLayout.CENTER);
        statusPanel.add(currentCycleTextField, BorderLayout.EAST);
        contentPane.add(verticalSplitPane, BorderLayout.CENTER);
        // Top of the vertical split holds design, breakpoints and watches; bottom holds the
        // message area.
        verticalSplitPane.add(horizontalSplitPane, JSplitPane.TOP);
        // Right side shows the design and source tabs; left side holds the breakpoint and watch
        // split.
        horizontalSplitPane.add(workSpaceTabbedPane, JSplitPane.RIGHT);
        horizontalSplitPane.add(bpwSplitPane, JSplitPane.LEFT);
        bpwSplitPane.add(breakpointPanel, JSplitPane.LEFT);
        bpwSplitPane.add(watchPanel, JSplitPane.RIGHT);
        // Adding Design first and Source code second fixes the tab indexes 0 and 1 used elsewhere.
        workSpaceTabbedPane.add(workSpaceScrollPane, "Design");
        workSpaceTabbedPane.add(sourceCodeScrollPane, "Source code");
        sourceCodeScrollPane.getViewport().add(sourceCodeJEditorPane, null);
        workSpaceScrollPane.getViewport().add(workSpacePanel, null);
        verticalSplitPane.add(MessageScrollPane, JSplitPane.BOTTOM);
        contentPane.add(statusPanel,  BorderLayout.SOUTH);
        MessageScrollPane.getViewport().add(messagePanel, null);
        messagePanel.add(messageTextArea, BorderLayout.CENTER);
        messagePanel.add(messageLabel, BorderLayout.NORTH);
        watchPanel.add(watchList, BorderLayout.CENTER);
        watchPanel.add(watchLabel, BorderLayout.NORTH);
        breakpointPanel.add(breakPointLabel, BorderLayout.NORTH);
        breakpointPanel.add(breakPointList, BorderLayout.CENTER);
        jMenuOptions.add(jMenuLookAndFeel);
        jMenuOptions.add(jCheckBoxStartMaximized);
        jMenuOptions.add(jCheckBoxMenuItemAutoReload);
        // Divider positions in pixels from the top or left edge.
        verticalSplitPane.setDividerLocation(550);
        horizontalSplitPane.setDividerLocation(200);
        bpwSplitPane.setDividerLocation(200);
        // Setup listeners
        addComponentListener(this);
        // Modify application states
        enableSimulationButtons(false);
        enableFileHandlingButtons(false);
        // The close box does nothing by default, so WINDOW_CLOSING is handled only through
        // processWindowEvent and the exit path.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    // Load a file
    boolean loadFile(File file) {
        // Only load files with a .xml extension.
        if (file.getName().toLowerCase().endsWith(".xml")) {
            // Close current simulation
            if (simulator!=null || sourceCodeDirty) {
                // An open simulation, or changed source (a new project, or one that failed to
                // parse), is closed first. closeFile may prompt to save changed source.
                closeFile();
            }
            // Load current file
            workSpacePanel.setLayout(null);
            // Old components are cleared before a new Loader is given the panel for this file.
            workSpacePanel.removeAll();
            Loader loader = new
                    Loader(file, workSpacePanel);
            repaint();
            try {
                // Show the source code
                sourceCodeJEditorPane.setText(loadSourceCode(file));
                workSpaceTabbedPane.setEnabled(true);
                enableFileHandlingButtons(true);
                // Save reference to the file
                currentSourceFile = file.getCanonicalPath();
                statusBar.setText("Opened file: "+currentSourceFile);
                // Parse and setup user view
                simulator = loader.load();
                // Setup watch- and breakpoint view
                watchList.initialize(simulator);
                breakPointList.initialize(simulator);
                // From here on the simulator reports status, errors, ready and cycle completion to
                // this frame.
                simulator.addStatusViewer(this);
                enableSimulationButtons(true);
                updateGraphics();
                // Add the opened file into recentfiles
                if (ssc!=null) {
                    // The newest path goes to the head; duplicates are not removed here, and
                    // updateRecentMenu shows at most recent_limit entries.
                    ssc.recent.insertElementAt(file.getAbsolutePath(),0);
                    updateRecentMenu();
                }
                return true;
            } catch (Exception e) {
                // A failure in reading or parsing leaves simulator null, because any earlier
                // simulator was closed above, so the simulation buttons stay disabled.
                workSpacePanel.removeAll();
                // Show the source code tab
                workSpaceTabbedPane.setSelectedIndex(1);
                {
                    // Show message window
                    String errorMessage = "Error parsing " + file.getName() +".\n"+
                            "Error message: "+e.getMessage();
                    // The cause's message is appended when the exception wraps another.
                    if (e.getCause()!=null) {
                        errorMessage += "\n"+
                               "Cause message: "+e.getCause().getMessage();
                    }
                    JOptionPane.showMessageDialog(this, errorMessage,
                       "Parsing error", JOptionPane.ERROR_MESSAGE);
                }
                // Lets applyConfig and Reload react to the failure.
                return false;
            }
        } else {
            throw new RuntimeException("Not implemented yet.");
        }
    }
    String loadSourceCode(File file) {
        String filedata = "";
        try {
        // Get filesize & create char array.
        int size = (int)file.length();
        int chars_read=0;
        FileReader in = new FileReader(file);
        char[] data = new char[size];
        // Reads into the array at a growing offset while the reader reports data ready.
        while (in.ready()) {
          chars_read+=in.read(data,chars_read,size-chars_read);
        }
        in.close();
        // Convert to string
        filedata = new String(data,0,chars_read);
        } catch (IOException e) {
            // Shown by loadFile, so no empty text stands in for the file.
            throw new RuntimeException("Could not read " + file.getName(), e);
        }
        return filedata;
    }
    protected void processWindowEvent(WindowEvent e) {
        // The superclass handles the event first so registered window listeners still receive it.
        super.processWindowEvent(e);
        // Closing the window takes the same path as the Exit menu: close the project, save the
        // configuration, then exit.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jMenuFileExit_actionPerformed(null);
        }
    }
    // Simulator ready event
    public void ready(long cycle) {
        // The repaint of the cycle field, lists and components is queued on the event dispatch
        // thread, because updateGraphics touches Swing components. The command has ended, so a
        // loaded design can be stepped again, as after Pause.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The project may have been closed before this queued task runs, so stepping is
                // enabled only if a simulator is still loaded.
                if (simulator!=null) {
                    buttonStep.setEnabled(true);
                    buttonStepBack.setEnabled(true);
                }
                updateGraphics();
            }
            });
    }
    // Save as file
    boolean saveAsFile() {
        String filename;
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(current_working_directory);
        JaldeRixFileFilter filter = new JaldeRixFileFilter();
        filter.addExtension("xml");
        filter.setDescription("JaldeRix files (*.xml)");       
        chooser.setFileFilter(filter);
        // A cancelled dialog returns false without saving, which callers such as closeFile cannot
        // undo.
        if (JFileChooser.APPROVE_OPTION ==
                        chooser.showSaveDialog(this)) {
            // The selected path is used as typed; no .xml extension is added.
            filename = chooser.getSelectedFile().getPath();
            // Save current working directory.
            try {
                current_working_directory =
                    new File(chooser.getSelectedFile().getCanonicalPath());
            }
            catch (Exception ex) {
            }
        } else {
            repaint();
            return false;
        }
        repaint();
        return saveFile(filename);
    }
    // Save current file
    boolean saveFile(String filename) {
        // With no name the Save As dialog chooses one and calls back here with it, so the two
        // methods end after one round.
        if (filename==null)
            return saveAsFile();
        try {
            File file = new File(filename);
            // FileWriter replaces any existing content using the platform default charset.
            FileWriter out = new FileWriter(file);
            String data = sourceCodeJEditorPane.getText();
            out.write(data);
            out.close();
            // The dirty flag and save controls are cleared only after the write succeeds.
            sourceCodeDirty = false;
            buttonSaveFile.setEnabled(false);
            jMenuSave.setEnabled(false);
            statusBar.setText("Saved to " + filename);
            // Later saves and reloads go to this path.
            currentSourceFile = filename;
            return true;
        } catch (IOException e) {
            // On failure the flag stays set, so a later close still offers to save.
            statusBar.setText("Error saving " + filename);
            JOptionPane.showConfirmDialog(null, "Error saving " + filename);
            return false;
        }
    }
    // Source code event
    void sourceCodeJEditorPane_keyTyped(KeyEvent e) {
        // Marks the text as changed and enables Save and Reload, so edited source can be written
        // and reparsed.
        sourceCodeDirty = true;
        buttonSaveFile.setEnabled(true);
        jMenuSave.setEnabled(true);
        buttonReload.setEnabled(true);
    }
    void verticalSplitPane_propertyChange(PropertyChangeEvent e) {
    }
    // Update and save current settings
    // to JaldeRixConfig.
    private void updateAndSaveConfiguration() {
        // Don't if no configuration
        // is loaded.
        if (ssc==null)
            return;
        // Save the window size.
        ssc.window_size = getSize();
        // If the canonical path fails, the stored directory keeps its old value; the file is then
        // written under a relative name in the process's working directory.
        try {
            ssc.default_working_directory = 
                current_working_directory.getCanonicalPath();
        } catch (IOException ex1) {
        }
        // Save the look and feel.
        ssc.look_and_feel = UIManager.getLookAndFeel().getClass().getName();
        // Save maximized.
        // Already set to current status.
        // Save into a serializable xml object.
        SSax ssax = ssc.save();
        // Save the configuration into the config file.
        ssax.save("jalderix configuration.xml");
    }

    void updateGraphics() {
        // With no project the cycle field is emptied.
        if (simulator!=null) {
            currentCycleTextField.setText(" currentCycle = " +
                        simulator.getCurrentCycle());
        } else {
            currentCycleTextField.setText("");
        }
        // The lists take the simulator even when it is null, which is how closeFile shows them
        // empty.
        breakPointList.update(simulator);
        watchList.update(simulator);
        Component[] component = workSpacePanel.getComponents();
        // Only direct children of the design panel that are SSComponents are refreshed.
        for (int i=0;i<component.length;i++) {
            if (component[i] instanceof SSComponent)
                ((SSComponent)component[i]).update();
        }
    }
    // Updates the recent menu with the
    // current data from JaldeRixConfig.
    private void updateRecentMenu() {
        jMenuRecent.removeAll();
        // Shows at most recent_limit entries, newest first. Example: 12 entries with a limit of 8
        // show indexes 0 to 7.
        int count = ssc.recent.size();
        // Check if there are more than
        // ssc.recent_limit items.
        if (count>ssc.recent_limit)
            count=ssc.recent_limit;
        for (int i=0;i<count;i++) {
            String file = (String)ssc.recent.elementAt(i);
            JMenuItem menu = new JMenuItem(file);
            // Each item carries its own path, so menu rebuilds do not disturb older listeners.
            menu.addActionListener(new RecentFile(file));
            jMenuRecent.add(menu);
        }
    }
    // Inner class for handling fatal errors in JaldeRix
    private class FatalError implements Runnable {
        /**
         * The two constructors choose between these flags, deciding whether run reports a
         * throwable chain or a plain message.
         */
        private final boolean CAUSE = false;
        private final boolean MESSAGE = true;
        private Throwable cause;
        private String message;
        private boolean state;
        public FatalError(String m) {
            message = m;
            state = MESSAGE;
        }
        public FatalError(Throwable c) {
            cause = c;
            state = CAUSE;
        }
        public void run() {
            if (state==CAUSE) {
            // Display the error from a throwable.
                String msg = "";
                // Walks the cause chain, one message per line; a wrapper whose cause says "x"
                // yields two lines. The walk reuses the cause field, so the object is meant for
                // one run.
                do {
                    msg += cause.getMessage()+"\n";
                } while ((cause = cause.getCause())!=null);
                JOptionPane.showMessageDialog(
                            null, "Fatal error, the project will be closed.\n"+
                            "message: "+msg,
                            "Fatal error", JOptionPane.ERROR_MESSAGE);
            } else {
            // Display the error from a message.
                JOptionPane.showMessageDialog(
                            null, "Fatal error, the project will be closed.\n"+
                            "message: "+message,
                            "Fatal error", JOptionPane.ERROR_MESSAGE);
            }
            // The project is closed after the user dismisses the dialog.
            closeFile();
        }
    }
    private class StatusMessage implements Runnable {
        private String message;
        public StatusMessage(String m) {
            message = m;
        }
        public void run() {
            // Appended as given, with no newline added, so callers supply their own separators.
            messageTextArea.append(message);
        }
    }
    // Loads a recently used file.
    private class RecentFile implements ActionListener  {
        private String file;
        public RecentFile(String f) {
            file = f;
        }
        public void actionPerformed(ActionEvent e) {
            // Goes through loadFile, so a successful load moves this path to the head of the
            // recent list again.
            loadFile(new File(file));
        }
    }

}
