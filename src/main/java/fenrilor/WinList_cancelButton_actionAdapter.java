/*
 * Forwards cancel-button actions to WinList.cancelButton_actionPerformed, which sets selection to
 * -1 and hides the dialog.
 */
package fenrilor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WinList_cancelButton_actionAdapter implements ActionListener {
	WinList adaptee;

	WinList_cancelButton_actionAdapter(WinList adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.cancelButton_actionPerformed(e);
	}
}
