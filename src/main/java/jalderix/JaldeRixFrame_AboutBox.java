/*
 * Builds a modal About dialog entirely in its constructor: the logo on the left, the name text in
 * the centre and the OK button underneath, with 10-pixel gaps and margins. The dialog is its own
 * listener for OK, and either pressing OK or closing the window disposes it.
 */
package jalderix;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The modal About dialog: the logo, the program's name and OK.
 */
public class JaldeRixFrame_AboutBox extends JDialog implements ActionListener {
    JPanel panel = new JPanel(new BorderLayout(10, 10));
    JPanel buttonPanel = new JPanel();
    JLabel imageLabel = new JLabel();
    JLabel nameLabel = new JLabel();
    JButton buttonOK = new JButton();

    public JaldeRixFrame_AboutBox(Frame parent) {
        super(parent, "About", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The logo is looked up relative to the JaldeRixFrame class, so icons/logo.png has to sit
        // in an icons folder beside that class.
        imageLabel.setIcon(new ImageIcon(JaldeRixFrame.class.getResource("icons/logo.png")));
        nameLabel.setText("JaldeRix, a simulator of hardware designs");
        buttonOK.setText("OK");
        buttonOK.addActionListener(this);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(imageLabel, BorderLayout.WEST);
        panel.add(nameLabel, BorderLayout.CENTER);
        buttonPanel.add(buttonOK);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
    }
    // OK closes the dialog.
    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
