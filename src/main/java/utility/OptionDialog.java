/*
 * Builds a modal settings form from the option list held in an IniFile: one label and text field
 * per non-hidden option, plus a "..." chooser button where isFile is zero or more. changeOptions
 * fills the fields from the options, shows the dialog, blocks until a button hides it, and returns
 * ret. OK copies field text back into the options and calls writeIni only when some field differs,
 * while cancel asks before discarding edits. getOption, setOption and saveOption act on the
 * options directly and never touch the fields.
 */
package utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptionDialog extends JDialog {
    JPanel panel1 = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JFileChooser jFileChooser1 = new JFileChooser();
    IniFile iniFile = new IniFile();
    /**
     * Set to OK_APPROVED or CANCEL_SELECTED by the button handlers and returned by changeOptions;
     * it starts at 0 and is never reset, so closing the window another way returns the previous
     * value.
     */
    int ret;

    /**
     * Pixel layout values; fileChooseButton_actionPerformed reads them back to find a chooser
     * button's row, so layout and that lookup change together.
     */
    int buttonLeft;
    int buttonTop;
    int buttonHeight;

    public static final int OK_APPROVED = 1;
    public static final int CANCEL_SELECTED = -1;

    /**
     * Indexed by option number, not row; declared after iniFile so noEntry is ready, and slots for
     * hidden options stay null.
     */
    JLabel[] labels = new JLabel[iniFile.noEntry];
    JTextField[] textFields = new JTextField[iniFile.noEntry];
    JButton[] fileChooseButtons = new JButton[iniFile.noEntry];

    /**
     * Any exception from building or packing is printed and swallowed, leaving a possibly partial
     * dialog.
     */
    public OptionDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
 
    public OptionDialog() {
        this(null, "", true);
    }

    void jbInit() throws Exception {
        // Forces modality whatever the constructor was given, which is what lets changeOptions
        // block on setVisible(true).
        setModal(true);
        setResizable(false);

        buttonLeft = 385;
        buttonTop = 20;
        buttonHeight = 25;

        panel1.setLayout(null);
        panel1.setMinimumSize(new Dimension(450, 400));
        panel1.setPreferredSize(new Dimension(450, 400));
        this.getContentPane().add(panel1, BorderLayout.CENTER);

        // j counts visible rows only, so hidden options leave no gap: row j sits at y = 20 + j*25,
        // e.g. the third visible row (j = 2) at y 70.
        int  j = 0;
        for(int i = 0; i < iniFile.noEntry; i++) {
            if(!iniFile.options[i].isHidden()) {
                labels[i] = new JLabel();
                labels[i].setFont(new Font("Dialog", Font.PLAIN, 12));
                labels[i].setText(iniFile.options[i].name);
                labels[i].setBounds(new Rectangle(10, buttonTop+j*buttonHeight, 120, 20));

                textFields[i] = new JTextField();
                textFields[i].setBounds(new Rectangle(130, buttonTop+j*buttonHeight, 250, 20));
                textFields[i].setToolTipText(iniFile.options[i].comment);

                panel1.add(labels[i], null);
                panel1.add(textFields[i], null);

                if(iniFile.options[i].isFile >= 0) {
                    fileChooseButtons[i] = new JButton();
                    fileChooseButtons[i].setMargin(new Insets(2, 2, 2, 2));
                    fileChooseButtons[i].setText("...");
                    fileChooseButtons[i].setBounds(new Rectangle(buttonLeft, buttonTop+j*buttonHeight, 28, 20));
                    fileChooseButtons[i].setEnabled(true);
                    fileChooseButtons[i].setVisible(true);
                    fileChooseButtons[i].addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fileChooseButton_actionPerformed(e);
                        }
                    });

                    panel1.add(fileChooseButtons[i], null);
                }
  
                j++;
            }
        }

        // Buttons go 20 pixels below the last row; with three visible rows y1 = 20 + 3*25 + 20 =
        // 115.
        int y1 = buttonTop + j*buttonHeight + 20;
        okButton.setText("\u4fdd\u5b58\uff0f\u9589\u3058\u308b");
        okButton.setMargin(new Insets(2, 2, 2, 2));
        okButton.setBounds(new Rectangle(50, y1, 100, 30));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });

        cancelButton.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
        cancelButton.setMargin(new Insets(2, 2, 2, 2));
        cancelButton.setBounds(new Rectangle(250, y1, 100, 30));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });

        panel1.add(okButton, null);
        panel1.add(cancelButton, null);
    }

    /**
     * Returns the value of the first option whose name matches exactly, or null when none does.
     */
    public String getOption(String name) {
        for(int i = 0; i < iniFile.noEntry; i++) {
            if(iniFile.options[i].isEntry(name)) {
                return iniFile.options[i].getValue();
            }
        }
        return null;
    }

    /**
     * Updates every option with that name, not just the first; text fields and the saved file stay
     * as they were until changeOptions or saveOption.
     */
    public void setOption(String name, String value) {
        for(int i = 0; i < iniFile.noEntry; i++) {
            if(iniFile.options[i].isEntry(name)) {
                iniFile.options[i].setValue(value);
            }
        }
    }

    public int changeOptions() {
        for(int i = 0; i < iniFile.noEntry; i++) {
            if(!iniFile.options[i].isHidden()) {
                textFields[i].setText(iniFile.options[i].getValue());
            }
        }

  	this.setVisible(true);
	return ret;
    }

    /**
     * True as soon as any visible field's text differs from its option's value by exact string
     * comparison, so added whitespace counts as a change.
     */
    boolean isChanged() {

        int changed = 0;

        for(int i = 0; i < iniFile.noEntry; i++) {
            if(!iniFile.options[i].isHidden()) {
                if(textFields[i].getText().compareTo(iniFile.options[i].value) != 0) {
                    changed = 1;
                    break;
                }
            }
        }

        if(changed == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An OK press with nothing edited reports CANCEL_SELECTED and writes nothing, so callers see
     * it the same as a cancel.
     */
    void okButton_actionPerformed(ActionEvent e) {

        if(isChanged()) {
            ret = OptionDialog.OK_APPROVED;

            for(int i = 0; i < iniFile.noEntry; i++) {
                if(!iniFile.options[i].isHidden()) {
                    iniFile.options[i].setValue(textFields[i].getText());
                }
            }

            iniFile.writeIni();
        } else {
            ret = OptionDialog.CANCEL_SELECTED;
	}
    	this.setVisible(false);
    }

    void cancelButton_actionPerformed(ActionEvent e) {

        if(isChanged()) {
	    // Answering No or closing the question leaves the dialog open and ret unchanged.
	    int ans = JOptionPane.showConfirmDialog(this, "Do you really ignore those changes?",
					"Option values are changed.", JOptionPane.YES_NO_OPTION);

	    if(ans == JOptionPane.YES_OPTION) {
		ret = OptionDialog.CANCEL_SELECTED;
    		this.setVisible(false);
	    }
	} else {
	    ret = OptionDialog.CANCEL_SELECTED;
    	    this.setVisible(false);
	}
    }

    void fileChooseButton_actionPerformed(ActionEvent e) {

        int eno = 0;

        // find out which button was pressed

        String p = new String(e.getSource().toString());

	// Finds the pressed button's row from its string form: it searches for buttonLeft followed by
	// a comma ("385,"), skips those four characters and reads up to the next comma as the button's
	// y coordinate.
	String srch = new StringBuffer().append(buttonLeft).append(",").toString();
        int i = p.indexOf(srch);
        String p1 = p.substring(i+4);
        i = p1.indexOf(',');
        String p2 = p1.substring(0, i);
        int pos = new Integer(p2).intValue();
        // A button at y 70 gives (70 - 20) / 25 = 2, which is then used as the index into
        // textFields and options.
        eno = (pos - buttonTop) / buttonHeight;

        File temp = new File(textFields[eno].getText());
        jFileChooser1.setDialogType(JFileChooser.CUSTOM_DIALOG);
        // A bare file name or empty field has no parent, and JFileChooser then falls back to its
        // default directory.
        jFileChooser1.setCurrentDirectory(temp.getParentFile());

        // isFile 0 picks directories, 1 and 2 pick files; other values keep the chooser's previous
        // mode.
        switch (iniFile.options[eno].isFile) {
            case 0:
                jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                break;
            case 1:
            case 2:
                jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
                break;
            default:
                // do nothing
        }

        int ret = jFileChooser1.showDialog(this, "Select");

        if(ret == JFileChooser.APPROVE_OPTION) {
            File fname = jFileChooser1.getSelectedFile();

            // isFile 0 or 1 stores the full path, larger values only the file name.
            if(iniFile.options[eno].isFile <= 1) {
                textFields[eno].setText(fname.getPath());
	    } else {
                textFields[eno].setText(fname.getName());
            }
        }
    }

    /**
     * Calls writeIni on the options as they stand, without reading the text fields.
     */
    public void saveOption() {
        iniFile.writeIni();
    }
}
