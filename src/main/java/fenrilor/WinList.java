/*
 * A modal dialog that shows one line per row of a coordinate array, sorted by date, and returns
 * which row the user picked. initObject must run before winListShow: it keeps the arrays, formats
 * each row into a line, sorts an index array by date and puts the sorted lines in the list.
 * Because the dialog is modal, winListShow returns only once the dialog is hidden; getSelection
 * then gives the original row index, or -1. A row is picked with the 決定 button or by clicking the
 * same list row on two clicks in a row, and order maps the list position back to the row.
 */
package fenrilor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class WinList extends JDialog {

	int noEntry;
	int noData;
	/**
	 * entry holds the formatted lines in original row order; entry1 holds the same lines in date
	 * order and is what the list shows.
	 */
	Vector entry = new Vector(10,10);
	Vector entry1 = new Vector(10,10);
	/**
	 * order[p] is the index into LatLon of the line shown at list position p.
	 */
	int[] order;
	int order_size=0;
	/**
	 * The row index in LatLon that was picked, or -1 when the dialog was left without a pick.
	 */
	public int selection;
	/**
	 * List position of the last pick, -1 until the first one; winListShow selects it again on the
	 * next showing.
	 */
	int selectionData=-1;
	JLabel jLabel1 = new JLabel();
	JTextField jTextFieldDataDir = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField jTextFieldFileNumber = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList jList1 = new JList();
	
	public WinList() {
		super((Frame) null,"WinList",true);
		try {
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Row 0 holds the directory and count fields, row 1 the list inside a scroll pane spanning all
	 * five columns, and row 2 the two buttons.
	 */
	private void jbInit() throws Exception {
		this.getContentPane().setLayout( gridBagLayout1 );
		jLabel1.setToolTipText( "" );
		jLabel1.setText( "DataDir" );
		jTextFieldDataDir.setMinimumSize( new Dimension( 200, 21 ) );
		jTextFieldDataDir.setPreferredSize( new Dimension( 200, 21 ) );
		jTextFieldDataDir.setRequestFocusEnabled(true);
		jTextFieldDataDir.setSelectionEnd( 11 );
		jTextFieldDataDir.setText( "" );
		jLabel2.setText( "ファイル数" );
		jTextFieldFileNumber.setMinimumSize( new Dimension( 50, 21 ) );
		jTextFieldFileNumber.setPreferredSize( new Dimension( 50, 21 ) );
		jTextFieldFileNumber.setText( "" );
		selectButton.setMinimumSize( new Dimension( 60, 21 ) );
		selectButton.setPreferredSize( new Dimension( 60, 25 ) );
		selectButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		selectButton.setText( "決定" );
		selectButton.addActionListener( new WinList_selectButton_actionAdapter( this ) );
		cancelButton.setMinimumSize( new Dimension( 60, 21 ) );
		cancelButton.setPreferredSize( new Dimension( 60, 25 ) );
		cancelButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		cancelButton.setText( "戻る" );
		cancelButton.addActionListener( new WinList_cancelButton_actionAdapter( this ) );
		jList1.setFont(new Font("Monospaced", Font.PLAIN, 13));
		jList1.addMouseListener( new WinList_jList1_mouseAdapter( this ) );
		this.setModal( true );
		this.getContentPane().add( jLabel1, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 13, 25, 8, 0 ), 5, -4 ) );
		this.getContentPane().add( jTextFieldDataDir, new GridBagConstraints( 1, 0, 2, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 13, 0, 0, 0 ), 0, 0 ) );
		this.getContentPane().add( jLabel2, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 13, 20, 0, 0 ), 5, 0 ) );
		this.getContentPane().add( jTextFieldFileNumber, new GridBagConstraints( 4, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 13, 7, 0, 28 ), 0, 0 ) );
		this.getContentPane().add( jScrollPane1, new GridBagConstraints( 0, 1, 5, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 13, 16, 0, 14 ), 138, 108 ) );
		this.getContentPane().add( cancelButton, new GridBagConstraints( 2, 2, 2, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 13, 126, 14, 14 ), 9, -4 ) );
		this.getContentPane().add( selectButton, new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 15, 50, 12, 0 ), 11, -4 ) );
		jScrollPane1.getViewport().add(jList1, null);
	}

	/**
	 * With a '#' integer part, 0.5 formats as ".5" under d1 and 35.6789 as "35.679" under d3.
	 */
	DecimalFormat d1 = new DecimalFormat( "#.0" );
	DecimalFormat d2 = new DecimalFormat( "#.00" );
	DecimalFormat d3 = new DecimalFormat( "#.000" );
	double[][] LatLon;
	String[] orgDate;
	String[] orgTime;
	String dirName;

	/**
	 * orgDate and orgTime need at least LatLon.length entries and each LatLon row at least three
	 * values; the arrays are kept by reference, not copied.
	 */
	public void initObject(String dir,double[][] LatLon, String orgDate[], String orgTime[]){
		
		int i;
		this.dirName = dir;
		this.LatLon = LatLon;
		this.orgDate = orgDate;
		this.orgTime = orgTime;
		// 情報入力
		
		if(LatLon.length > order_size )
			order = new int[LatLon.length];
		
	    // Clearing first keeps a repeated call from appending to the previous lines.
	    entry.removeAllElements();
	    entry1.removeAllElements();
		for ( i = 0; i < LatLon.length; i++ ) {
			// Example: a row {35.12345, 139.5, 12.34} gives "date  time  35.123  139.500  12.3".
			String tmp = new String( orgDate[i] + "  " + orgTime[i] + "  " + d3.format( LatLon[i][0] ) +
									 "  " + d3.format( LatLon[i][1] ) + "  " + d1.format( LatLon[i][2] ) );
			entry.add( tmp );
			order[i] = i;
		}
		
		// insertion sort of the entry indices by date
		for ( i = 0; i < LatLon.length - 1; i++ ) {
			// Pairs are compared as strings, so dates sort lexicographically; String.valueOf turns
			// a null date into "null" instead of throwing. The inner loop then moves the new
			// order[i] down while its predecessor is greater, and equal dates never swap, so they
			// keep row order. Example: dates b, a, c give order 1, 0, 2.
			int indexA = order[i];
			int indexB = order[i + 1];
			if ( String.valueOf( orgDate[indexA] ).compareTo( String.valueOf( orgDate[indexB] ) ) > 0 ) {
				order[i] = indexB;
				order[i + 1] = indexA;
			}
			for ( int k = i - 1; k >= 0; k-- ) {
				indexA = order[k];
				indexB = order[k + 1];
				if ( String.valueOf( orgDate[indexA] ).compareTo( String.valueOf( orgDate[indexB] ) ) > 0 ) {
					order[k] = indexB;
					order[k + 1] = indexA;
				} else {
					break;
				}
			}
		}
		// Build the displayed list in sorted order.
		for ( i = 0; i < LatLon.length; i++ ) {
			entry1.add( entry.elementAt( order[i] ) );
		}
		jList1.setListData(entry1);
	}

	/**
	 * Uses dirName and LatLon, so initObject must have run first.
	 */
	public void winListShow(){
		if (selectionData >= 0) {
			jList1.setSelectedIndex(selectionData);
		}
		jTextFieldDataDir.setText(dirName);
		jTextFieldFileNumber.setText(Integer.toString(LatLon.length));
		// Closing the window without a button leaves -1, as 戻る does.
		selection = -1;
		this.setVisible( true );
		// Runs after the dialog is hidden, so the next showing needs two fresh clicks to pick a
		// row.
		lastSelection=-1;
	}

	public int getSelection() {
		return selection;	
	}

	JButton selectButton = new JButton();
	JButton cancelButton = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	void selectButton_actionPerformed( ActionEvent e ) {
		selectionData = jList1.getSelectedIndex();
		// With nothing selected the dialog stays open and selection stays -1.
		if (selectionData < 0) return;
		// Convert the list position into the original row index.
		selection = order[selectionData];
		this.setVisible( false );
	}
	void cancelButton_actionPerformed( ActionEvent e ) {
		selection = -1;
		this.setVisible( false );
	}
	/**
	 * List position seen on the previous click; two consecutive clicks on the same row count as a
	 * pick regardless of the time between them.
	 */
	int lastSelection=-1;
	void jList1_mouseClicked( MouseEvent e ) {
		int tmpSel = jList1.getSelectedIndex();
		// tmpSel >= 0 ignores clicks that leave no row selected, such as on an empty list.
		if(tmpSel==lastSelection && tmpSel>=0){
			selectionData = jList1.getSelectedIndex();
			selection = order[selectionData];
			this.setVisible( false );
		}
		lastSelection= tmpSel;
	}

}
