/*
 * Paints the image Map.jpg, loaded by name through the toolkit, at the component's top-left
 * corner.
 */
package fenrilor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JComponent;

public class ShowMap extends JComponent{
  Image map;

  public ShowMap(){
    Toolkit toolkit=getToolkit();
    map=toolkit.getImage("Map.jpg");
  }

  public void paint(Graphics gra){
    gra.drawImage(map,0,0,this);
  }

}
