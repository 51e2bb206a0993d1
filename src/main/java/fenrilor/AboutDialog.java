/*
 * Shows a small dialog with a fixed block of text, including the revision and date strings given
 * to the constructor, above a single OK button. The constructor stores those strings before jbInit
 * runs, because jbInit appends them into the text area. The OK button only hides the dialog, so
 * the same instance can be shown again.
 */
package fenrilor;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class AboutDialog extends JDialog {
  private JPanel panel1 = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JTextArea jTextArea1 = new JTextArea();
  private JPanel jPanel1 = new JPanel();
  private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  private JPanel jPanel2 = new JPanel();
  private JButton jButton1 = new JButton();
  /**
   * Set by the constructor and read only by jbInit, so they must be assigned before jbInit runs.
   */
  String revision;
  String date;

  public AboutDialog(Frame frame, String title, String rev,String dt, boolean modal) {
    super(frame, title, modal);
    revision=rev;
    date=dt;
    // Any exception thrown while building the components is printed and swallowed, so the
    // constructor still returns a dialog, possibly an incomplete one.
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Creates a dialog with no owner that is not modal, using a fixed title, revision and date.
   */
  public AboutDialog() {
    this(null, "バージョン情報","$Revision: 1.9 $","$Date: 2008/08/16 08:17:24 $",false);
  }
  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    // Colours come from the look-and-feel defaults. The text area and both button panels use the
    // same background key, so the whole dialog looks uniform.
    jTextArea1.setBackground(UIManager.getColor("inactiveCaptionText"));
    jTextArea1.setForeground(UIManager.getColor("inactiveCaption"));
    jTextArea1.setEnabled(true);
    jTextArea1.setFont(new java.awt.Font("Serif", Font.PLAIN, 16));
    jTextArea1.setPreferredSize(new Dimension(350, 200));
    jTextArea1.setEditable(false);
    jPanel1.setBackground(UIManager.getColor("inactiveCaptionText"));
    jPanel1.setForeground(Color.black);
    jPanel1.setOpaque(true);
    // The vertical flow stacks jPanel2, which holds the OK button, in the SOUTH region under the
    // text area.
    jPanel1.setLayout(verticalFlowLayout1);
    jButton1.setText("OK");
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton1_actionPerformed(e);
      }
    });
    jPanel2.setBackground(UIManager.getColor("inactiveCaptionText"));
    getContentPane().add(panel1);
    panel1.add(jTextArea1, BorderLayout.CENTER);
    panel1.add(jPanel1,  BorderLayout.SOUTH);
    jPanel1.add(jPanel2, null);
    jPanel2.add(jButton1, null);
    // Lines are appended in display order, and the leading spaces indent each line inside the
    // fixed 350 by 200 text area.
    jTextArea1.append("\n");
    jTextArea1.append("               EQWAVE\n");
    jTextArea1.append("   "+revision+"\n");
    jTextArea1.append("   "+date+"\n");
    jTextArea1.append("   Author: Taro Sample \n\n");
    jTextArea1.append("   ご質問は　support@mail.example まで\n");
    jTextArea1.append("   http://quake-lab.example/hi-net/index.html\n");
  }

  /**
   * Hides the dialog instead of disposing it, so its components remain for a later
   * setVisible(true).
   */
  void jButton1_actionPerformed(ActionEvent e) {
    setVisible(false);
  }
}
