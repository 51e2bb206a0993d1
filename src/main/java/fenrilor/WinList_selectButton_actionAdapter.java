/*
 * Forwards select-button actions to WinList.selectButton_actionPerformed, which records the picked
 * row and hides the dialog.
 */
package fenrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WinList_selectButton_actionAdapter implements ActionListener {
	WinList adaptee;

	WinList_selectButton_actionAdapter(WinList adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.selectButton_actionPerformed(e);
	}
}
