/*
 * A Swing window that collects debug text, shown only while the debug level is 1 or higher;
 * append(level, s) drops messages whose level exceeds the current one.
 */
package utility;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DebugFrame extends JFrame {
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JTextArea jTextArea1 = new JTextArea();
  
  /**
   * Messages whose level is at or below this value are written; jbInit sets it to 0, so the window
   * starts hidden and only level-0 or unconditional messages are kept.
   */
  private int debugLevel;          
/**Construct the frame*/
  public DebugFrame() {
        try  {
          jbInit();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
  }
  /**Component initialization*/
  private void jbInit() throws Exception  {
    setSize(new Dimension(400, 400));
    setTitle("Debug");
    getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTextArea1, null);
    jTextArea1.setText(null);
    setDebugLevel(0);
  }


  public void setDebugLevel(int level)
  {
    // デバッグレベルが0だったら非表示モード
    debugLevel=level;
        
    if(debugLevel>=1) {
      setVisible(true);
    } else {
      setVisible(false);
    }
  }
  
  /**
   * Inclusive: true when the current level is at or above the given one.
   */
  public boolean isLevelHeigher( int level ){
    if(debugLevel>= level) return true;
    return false;
  }
  
  
  /**
   * Writes without any level check.
   */
  public void append(String s){
    jTextArea1.append(s);
  }
  
  
  public void append(int level, String s){
    // デバッグテキストをセット
    if(isLevelHeigher(level)) {
      jTextArea1.append(s);
    }
  }
  
}
