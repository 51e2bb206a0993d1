/*
 * Shows the image file EQWAVEimage.GIF, loaded by the toolkit from a path relative to the working
 * directory, at the top-left corner.
 */
package fenrilor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JComponent;

public class EQimageComponent extends JComponent {
	Image eqimage;
	public EQimageComponent () {
		Toolkit toolkit = this.getToolkit();
		eqimage=toolkit.getImage("EQWAVEimage.GIF");
	}
	public void paint (Graphics gra) {
		gra.drawImage(eqimage,0,0,this);
	}
}
