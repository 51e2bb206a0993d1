/*
 * Loads one recorded event into the shared DataRoot while this dialog shows progress. The sources
 * are a text channel table, a binary waveform file split into one-second blocks, an origin-time
 * and location text file, and an optional arrival-time file. showDialog must run first: it stores
 * the DataRoot, derives the companion file names from the event file's base name and resolves the
 * component filter. FileRead then drives the rest in a fixed order, scanning the waveform file
 * twice: check_length counts the blocks, then read_sec32 or read_secW decodes each block and hands
 * its channel blocks to read_channelBlock. The decoders share the reusable byte and sample
 * buffers, the current block time and the running block count held in fields.
 */
package fenrilor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import utility.ChInfo;
import utility.DataRoot;
import utility.DebugFrame;
import utility.EqInfo;
import utility.StInfo;
import utility.WinCh;



/**
 * FileRead needs the fields that showDialog fills; called before it, read_channel_data meets a
 * null chInfo.
 */
public class DialogFileReading extends JDialog {

    File file;
    File path;
    /**
     * The .ch, .txt and .arv names are the event file's name up to its first '.' plus the new
     * extension, and they are looked up in the event file's directory, path.
     */
    String chfile;
    String txtfile;
    String evtfile;
    String arvfile;

	DataRoot dataRoot;

	/**
	 * First four bytes of the waveform file as a big-endian int: zero selects the layout read by
	 * read_sec32, and any other value is the first block's length for read_secW.
	 */
	int ID;
    int start = 0;
    /**
     * Number of blocks decoded so far by FileRead; while it is zero the next decoded block is the
     * first, and that block sets startCalendar.
     */
    int lengthInSec;
    /**
     * Block count found by check_length's prescan before decoding; it is passed to every new
     * WinCh.
     */
    int lengthInSec1;
    /**
     * Decoded BCD date fields of the current block, shared by read_sec32 (all eight) and read_secW
     * (first six).
     */
    int date[] = new int[8];
    /**
     * Byte length of the current block's channel data, as read_sec32 or read_secW last set it;
     * their channel-block loops run until the offset reaches it.
     */
    int BlockLength;

	int key = 0;
	int prog = 1;

    double eqLat;
    double eqLong;
    double eqDep;
    double eqTorg;

    double latitude, longitude, depth, mag;

    Calendar eqCalendar;
    Calendar startCalendar;
    long startSec, eqSec;

    /**
     * Aliases of the DataRoot vectors taken in showDialog, so entries added or cleared here change
     * the shared lists.
     */
    Vector win;
    Vector chInfo;
    Vector stInfo;
    EqInfo eqInfo;

	JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JTextPane jTextPane1 = new JTextPane();

    DebugFrame debugFrame;
    JTextArea jTextArea1 = new JTextArea();

    /**
     * Byte buffer for one block, reused across blocks and replaced only by a larger one;
     * bufferSize tracks its length.
     */
    byte[] buffer;
    int bufferSize = 0;
    /**
     * Decoded samples of one channel for one block, reused and grown to the largest sample count
     * seen.
     */
    int[] dataBuffer = null;
    int dataBufferSize = 0;
    /**
     * Component filter from showDialog, compared in read_channelBlock with
     * DataRoot.Enum_Component_NULL and with each channel's component number.
     */
    int readCompoInt;

    /**
     * Time of the block being decoded; it is cleared and set at each block header and handed to
     * any WinCh created from that block.
     */
    Calendar currentCalendar = Calendar.getInstance();

    /**
     * Any exception while building the components is printed and swallowed, so the dialog is still
     * created, possibly incomplete.
     */
    public DialogFileReading(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both short constructors make a non-modal dialog, so showDialog's setVisible returns at once
     * and FileRead can run right after it.
     */
    public DialogFileReading() {
        this(null, "ファイル読み込み中", false);
    }

    public DialogFileReading(Frame frame) {
        this(frame, "ファイル読み込み中", false);
    }

    /**
     * The text pane at the top carries a fixed loading message; the text area in the centre
     * receives progress lines from FileRead and the readers and is also passed to
     * DataRoot.initializeData.
     */
    void jbInit() throws Exception {

        panel1.setLayout(borderLayout1);
		panel1.setMinimumSize(new Dimension(300, 50));
		panel1.setPreferredSize(new Dimension(330, 300));
		getContentPane().setBackground(Color.white);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		panel1.setBackground(SystemColor.inactiveCaptionText);
		jTextPane1.setBackground(SystemColor.inactiveCaptionText);
		jTextPane1.setFont(new Font("SansSerif", Font.BOLD, 14));
		jTextPane1.setEditable(false);
		jTextPane1.setText("ファイルを読み込み中です。Now　Loding・・・");
		jTextArea1.setLineWrap(true);

		getContentPane().add(panel1);


        panel1.add(jTextPane1, BorderLayout.NORTH);
		panel1.add(jTextArea1, BorderLayout.CENTER);
    }

    /**
     * Must be called before FileRead: it stores the DataRoot and its shared lists, records the
     * event file and its companion names, sets dataRoot.systemTrgDir and arvFileName, shows the
     * dialog and resolves readCompo into readCompoInt.
     */
    public void showDialog(DataRoot data, File f, String readCompo) {
        // Centres the dialog over its parent: an 800x600 parent at (100, 50) with a dialog of
        // preferred size 330x300 gives (335, 200).
        Dimension ps = getParent().getSize();
        Dimension thisSize = getPreferredSize();
        Point ploc = getParent().getLocation();
        setLocation(( ps.width - thisSize.width )/2 + ploc.x,
            ( ps.height - thisSize.height)/2 + ploc.y);

        dataRoot = data;
        debugFrame = dataRoot.debugFrame1;

        win = dataRoot.win;
        chInfo = dataRoot.chInfo;
        stInfo = dataRoot.stInfo;
        eqInfo = dataRoot.eqInfo;
		file = f;
        evtfile = file.getName();
        // The base name runs up to the first '.', so a name without a dot makes indexOf return -1
        // and substring throw; sample.evt gives sample.ch, sample.txt and sample.arv.
        chfile = evtfile.substring(0, evtfile.indexOf('.')) + ".ch";
 		txtfile = evtfile.substring(0, evtfile.indexOf('.')) + ".txt";
        arvfile = evtfile.substring(0, evtfile.indexOf('.')) + ".arv";
        path = file.getParentFile();

        dataRoot.systemTrgDir = path;
        dataRoot.arvFileName = new String(arvfile);

		// With the non-modal constructors this returns immediately, and readCompoInt is resolved
		// after the dialog is already visible.
		setVisible(true);

        // Enum_Component_NULL here means every component is decoded, as read_channelBlock tests.
        readCompoInt = dataRoot.getComponentInt(readCompo);
    }


    /**
     * Runs the whole load and returns 1 on success or -1 on failure. Failures in the channel
     * table, the prescan or a block reader's -1 stop before dataRoot.startCalendar and lengthInSec
     * are set. A read exception during decoding keeps the blocks already read, and the load goes
     * on if at least one was decoded. Problems in the location and arrival files do not change the
     * result.
     */
    public int FileRead() {

        int ret;
        FileInputStream fp;
        jTextArea1.setText("");

        ret = 0;

        jTextArea1.append("チャンネル情報を読み込んでいます\n");

        // The channel table comes first because read_channelBlock looks each channel code up in it
        // to apply the component filter.
        ret = read_channel_data();

        if (ret != 0)
            return -1;

        // The prescan gets its own stream and closes it, so decoding below starts again at byte
        // zero; check_length catches its own exceptions, so this handler only sees failures to
        // open or close the stream.
        try {
            fp = new FileInputStream( file );
            ret = check_length(fp);
            fp.close();
        }
        catch (Exception error) {
            JOptionPane.showMessageDialog(null, "イベントファイルが開けない",
                "FileRead()",JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        if (debugFrame.isLevelHeigher(1)) {
        JOptionPane.showMessageDialog(null, "check_length.  ret=" + ret +
            ",  lengthInSec1=" + lengthInSec1,
            "FileRead()",JOptionPane.INFORMATION_MESSAGE);
        }

        if (ret != 0)
            return -1;

        try {
            fp = new FileInputStream( file );
            jTextArea1.setText(" ファイル" + file.getName() + "\nを読み込んでいます。\n");
        }
        catch (Exception error) {
            JOptionPane.showMessageDialog(this, "イベントファイルが開けない．2回目．",
                "FileRead()",JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        // Buffered wrapper around the second stream; every block reader below consumes it in
        // sequence.
        BufferedInputStream fpp = new BufferedInputStream( fp );

        try {
            ID = fpp.read();
            int FORM = fpp.read();
            int YOBI1 = fpp.read();
            int YOBI2 = fpp.read();

            // Big-endian assembly of the four lead bytes: 00 00 03 E8 give 1000, taken as the
            // first block's length, while four zero bytes give 0 and select read_sec32.
            ID = (ID & 0xff) << 8;
            ID = (ID + (FORM & 0xff)) << 8;
            ID = (ID + (YOBI1 & 0xff)) << 8;
            ID = ID + (YOBI2 & 0xff);

            lengthInSec = 0;

            // One iteration per block; readers return 0 for a decoded block, 1 at a clean end and
            // -1 on error, and lengthInSec counts only decoded blocks.
            do {
                // Every tenth block rewrites the text area with the position against the prescan
                // total; the other blocks add one '*'.
                if (lengthInSec % 10 == 0)
                    jTextArea1.setText(" ファイル " + file.getName() + " を読み込んでいます。\n"
                        + "  第 " + lengthInSec + " / " + lengthInSec1 + " 秒目\n");
                else
                    jTextArea1.append("*");

                switch(ID) {
                    case 0x00:
                        ret = read_sec32(fpp);
                        break;
                    default:
                        // read_secW receives ID as the first block's length, since those four
                        // bytes were that block's length field and are already consumed.
                        ret = read_secW(fpp, ID);
                }
                if (ret == 0)
                    lengthInSec++;
            } while (ret == 0);

            if (ret == 1) {
                if (debugFrame.isLevelHeigher(5)) {
                JOptionPane.showMessageDialog(this,
                    "波形ファイルの読み込みが完了しました.\nlengthInSec=" + lengthInSec,
                    "FileRead()", JOptionPane.INFORMATION_MESSAGE);
                }
            }
            else {
                // A -1 from a reader ends the load even when earlier blocks decoded.
                JOptionPane.showMessageDialog(this,
                    "波形ファイルの読み込みが異常終了しました.",
                    "FileRead()", JOptionPane.ERROR_MESSAGE);
                fpp.close();
                return -1;
            }
            fpp.close();
        }
        catch (Exception ioerr) {
            // After an exception lengthInSec keeps its count, and execution continues to the check
            // below rather than returning.
            try { fpp.close(); } catch (IOException e) { }
            JOptionPane.showMessageDialog(this,
                "FileRead():ファイルが読めません\nlengthInSec=" + lengthInSec + "\n",
                "TOPDate Read error", JOptionPane.ERROR_MESSAGE);
        }

        // At least one decoded block is required; this also guarantees startCalendar was set,
        // because the first decoded block sets it.
        if (!(lengthInSec > 0))
            return -1;

        // A copy is stored, so later changes to this dialog's calendar do not reach DataRoot.
        dataRoot.startCalendar = (Calendar)startCalendar.clone();
        dataRoot.lengthInSec = lengthInSec;

        jTextArea1.append("震源情報を読み込んでいます\n");
        // Its result is not used here; on failure it has already set eqInfo.available to false.
        read_hypo_file();

        jTextArea1.append("データを初期化しています\n");
        // Runs after dataRoot.startCalendar and lengthInSec are stored and before arrival times
        // are attached to stations.
        dataRoot.initializeData(jTextArea1);

        jTextArea1.append("読み取り値データを読み込んでいます\n");
        // A missing or malformed arrival file returns a nonzero code without any dialog, and
        // FileRead still returns 1.
        read_arrival_file();

        return 1;
    }


    /**
     * Prescan that counts blocks into lengthInSec1 by reading headers and skipping bodies. It
     * returns 0 when the count ends, including at end of file, and -1 if the lead word cannot be
     * read or an exception occurs.
     */
    private int check_length(FileInputStream fpp) {
        byte atmp[] = new byte[8];
        int date[] = new int[8];
        int Id, blockLength, ret;
        long blength;
        int frameSec;
        long lret;
        try {
            // The lead word decides the layout, exactly as FileRead does with ID.
            Id = readInt(fpp);

            lengthInSec1 = 0;
            blockLength = Id;
            blength = blockLength;

  			if (Id == -1) {
                jTextArea1.append("*** Read Error in check_1ength(). 1. ***\n");
                return -1;
            }

            switch(Id) {

            // Zero-lead layout: each block is an 8-byte date, a 4-byte frame time and a 4-byte
            // length counting only the body, which is then skipped.
            case 0x00:
                ret = 0;
                do {
                    // End of file on the date read ends the count without adding a block.
                    ret = fpp.read(atmp, 0, 8);
                    if (ret == -1)
                        break;
                    // The frame time divided by 10 only appears in the debug output.
                    frameSec = readInt(fpp)/10;
                    blength = readInt(fpp);
                    lret = fpp.skip(blength);
                    debugFrame.append(5, "check_length(): frameSec=" + frameSec +
                        "  blength=" + blength + "  lret=" + lret + "\n");
                    lengthInSec1++;
                } while (ret > 0);
                break;

            // Other layout: each block opens with a 4-byte length that includes those four bytes;
            // for the first block this is the lead word already read.
            default:
                do {
                    // After the first block the next length is read, and -1 from readInt at end of
                    // data ends the count.
                    if (lengthInSec1 > 0)
                        blength = readInt(fpp);
                    if (blength == -1) {
                        jTextArea1.append("*** Data End in check_length(). 2. lengthInSec1 = " +
                            lengthInSec1 + "***\n");
					    break;
                    }

                    if (blength <= 0)
                        break;

                    // The length field is already consumed, so a 1000-byte block skips 996 more
                    // bytes.
                    blength -= 4;

                    lret = fpp.skip(blength);
                    debugFrame.append(3, "check_length(): lengthInSec1=" + lengthInSec1 +
                        "  blength=" + blength + "  lret=" + lret + "\n");
                    lengthInSec1++;
                } while (blength > 0);
            }
            return 0;

        } catch (Exception ioerr) {
            JOptionPane.showMessageDialog(null,
                "第１段階\n" + lengthInSec + "\n",
            	"TOPDate Read error", JOptionPane.ERROR_MESSAGE);
			return -1;
        }
    }

    /**
     * Decodes one zero-lead block: an 8-byte BCD date, a 4-byte frame time, a 4-byte body length
     * and a body of channel blocks that each carry two extra leading bytes. Returns 1 when the
     * date read hits end of file, -1 on short or failed reads or a bad channel block, and 0 after
     * a decoded block.
     */
    private int read_sec32(BufferedInputStream fpp) {
        byte atmp[] = new byte[8];
        int i, ret;

        try {
            ret = fpp.read(atmp, 0, 8);
        if (ret == -1) {
            if (debugFrame.isLevelHeigher(3)) {
            JOptionPane.showMessageDialog(this, "データはもうありません",
                "read_sec32()", JOptionPane.INFORMATION_MESSAGE);
            }
            return 1;
        }

            // BCD-coded date
            for (i = 0; i < 8; i++) {
                // Each byte holds two decimal digits, high nibble first: 0x35 gives 3*10 + 5 = 35.
                date[i] = (atmp[i] & 0x0f) + ((atmp[i] >> 4) & 0x0f)*10;
            }

            currentCalendar.clear();
            // The first two bytes form the year as hundreds and units, and the month is shifted to
            // Calendar's zero-based months; date[7] appears only as tenths of a second in the
            // debug text, while milliseconds are forced to zero.
            currentCalendar.set(date[0]*100+date[1], date[2]-1, date[3], date[4], date[5], date[6]);
            currentCalendar.set(Calendar.MILLISECOND, 0);

            debugFrame.append(3, "Date " + (date[0]*100+date[1]) + "/" + date[2] + "/" + date[3] +
                " " + date[4] + ":" + date[5] + ":" +
                (date[6] + date[7]/10.0) + "\n");

            // Only the first decoded block sets startCalendar, and it takes a copy because
            // currentCalendar is overwritten for every block.
            if (lengthInSec == 0) {
                startCalendar = (Calendar)currentCalendar.clone();
                if (debugFrame.isLevelHeigher(4)) {
                JOptionPane.showMessageDialog(this,
                    "最初のブロック\n" + startCalendar.get(Calendar.YEAR) + " " +
                    (startCalendar.get(Calendar.MONTH) + 1) + " " + startCalendar.get(Calendar.DATE) + " " +
                    startCalendar.get(Calendar.HOUR) + " " + startCalendar.get(Calendar.MINUTE) + " " +
                     startCalendar.get(Calendar.SECOND) + "." + startCalendar.get(Calendar.MILLISECOND),
                    "read_sec32()", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (Exception ioerr) {
            JOptionPane.showMessageDialog(this,
                "  error at reading Date" + "\nCause = " +
                ioerr.toString(), "read_sec32()", JOptionPane.ERROR_MESSAGE);
        return -1;
        }


        try {
            // Read to detect end of data; its value only appears in debug output.
            int Frametime = readInt(fpp);

            if (Frametime == -1) {
                JOptionPane.showMessageDialog(this,
                    "データが足りない？　Pos=1",
                    "read_sec32()", JOptionPane.ERROR_MESSAGE);
                return -1;
            }

            BlockLength = readInt(fpp);

            if (BlockLength == -1) {
                JOptionPane.showMessageDialog(this,
                    "データが足りない？　Pos=2",
                    "read_sec32()", JOptionPane.ERROR_MESSAGE);
                return -1;
            }

            debugFrame.append(5, "Frametime  =" + Frametime + "\n");
            debugFrame.append(5, "BlockLength=" + BlockLength + "\n");

   			// The buffer only grows, so later shorter blocks reuse it and read only their own
   			// length into its front.
   			if (bufferSize < BlockLength) {
   				buffer = new byte[BlockLength];
    			bufferSize = BlockLength;
                debugFrame.append(6, "         buffer was created for " +
                    bufferSize + " bytes\n");
            }

            // A short read means the file ends inside the block, which fails the block.
            ret = fpp.read(buffer, 0, BlockLength);

            if (ret < BlockLength) {
                JOptionPane.showMessageDialog(this,
                    "データが足りない？　Pos=3",
                    "read_sec32()", JOptionPane.ERROR_MESSAGE);
    			return -1;
   			}

        } catch (Exception ioerr) {
            if (debugFrame.isLevelHeigher(3)) {
            JOptionPane.showMessageDialog(this,
                "  error at reading Date" + "\nCause = " +
                ioerr.toString(), "read_sec32()", JOptionPane.INFORMATION_MESSAGE);
            }
    		return -1;
        }

        // clearAddFrag on every channel before the channel blocks and checkExist on every channel
        // after them bracket each block; channels created during this block are included in the
        // checkExist pass.
        for (i = 0; i < win.size(); i++)
            ((WinCh)win.elementAt(i)).clearAddFrag();

        // The offset advances by the byte count each channel block reports, and a count of zero or
        // less fails the whole block; blocks reporting 58 and 106 bytes end at offset 164.
        for (i = 0; i < BlockLength; i+=ret ) {
            ret = read_channelBlock(buffer, i, true);

            if (ret <= 0) {
                JOptionPane.showMessageDialog(this, "Read Error:ブロック長不正？", "read_sec32()",
                         JOptionPane.ERROR_MESSAGE);
                return -1;
            }
            if (debugFrame.isLevelHeigher(4))
                JOptionPane.showMessageDialog(this,
                    "return from read_channelBlock32 with ret="+ret,
                    "read_sec32():DEBUG 03", JOptionPane.INFORMATION_MESSAGE);
        }

        for (i = 0; i < win.size(); i++)
            ((WinCh)win.elementAt(i)).checkExist();

        return 0;
    }

    /**
     * Decodes one channel block starting at pos and returns how many bytes it spans, or -1 on any
     * exception such as running past the buffer. The block holds two organization bytes when
     * isNew, a 2-byte channel code, and a 2-byte word with the width code in its top 4 bits and
     * the sample count in its low 12. A 4-byte first sample and samp-1 differences follow. Skipped
     * channels are not decoded, but their size is still computed so the caller can step over them.
     */
    private int read_channelBlock(byte buffer[], int pos, boolean isNew) {

        int ChannelCode, organizationID;
        int samp, nobit;
        ChInfo tmpCh;
        WinCh tmpWin = null;
        int dtmp;
        boolean skip;

        int noread;


        try {
            noread = 0;

            // Only the zero-lead layout carries these two bytes; they are consumed and counted
            // toward the span.
            if (isNew) {
                organizationID = buffer[pos++];
                int organizationID2 = buffer[pos++];
                noread = 2;
            }
            ChannelCode = readUnsignedShort(buffer[pos++], buffer[pos++]);
            noread += 2;
            samp   = readUnsignedShort(buffer[pos++], buffer[pos++]);
            noread += 2;
            // Example: word 0x2064 gives width code 2 and 100 samples.
            nobit  = (samp >> 12) & 0x000f;
            samp   =  samp & 0x0fff;


            // Lookup in the table filled by read_channel_data; a missing entry gives null, and the
            // component of a found entry drives the filter below.
            tmpCh = dataRoot.searchChannel(ChannelCode);

            if (tmpCh == null) {
                // A channel code missing from the channel table is decoded only when every
                // component is read; initializeData then counts it as unknown and warns.
                skip = (readCompoInt != DataRoot.Enum_Component_NULL);
            }
    	    else {
            	// A readCompoInt of Enum_Component_NULL accepts every component. Otherwise only
            	// channels whose component maps to the same number are decoded.
            	if (readCompoInt == DataRoot.Enum_Component_NULL)
                    skip = false;
    	        else if (dataRoot.getComponentInt(tmpCh.component) == readCompoInt)
                    skip = false;
                else
                    skip = true;
            }

            if (!skip) {
                tmpWin = dataRoot.searchWinCh(ChannelCode);

                // The first time a code is decoded creates its WinCh, sized with the prescan's
                // block count and stamped with the current block time, and registers it in
                // DataRoot.
                if (tmpWin == null) {
                    tmpWin = new WinCh(ChannelCode, samp, lengthInSec1, currentCalendar);
                    dataRoot.addWinCh(tmpWin);
                }

                // Grow-only, so dataBuffer can be longer than samp and addData is told how many
                // entries count.
                if (samp > dataBufferSize) {
                    dataBuffer = new int[samp];
                    dataBufferSize = samp;
                }

                // The first sample is stored as an absolute big-endian value, and each later
                // sample is the previous one plus a difference.
                dataBuffer[0] = readInt(buffer[pos++], buffer[pos++],
                                        buffer[pos++], buffer[pos++]);
            }

            // These four bytes are counted whether or not the channel is decoded.
            noread += 4;

            if (!skip) {
                if (nobit == 0) {
                    // 4-bit differences, two samples per byte
        	        for (int j = 1; j < samp; j++) {
            		    int tmp = buffer[pos++];

              	        // Mask to 0..255 before splitting, because buffer holds signed bytes.
              	        tmp = 0x000000ff & tmp;
            		    dtmp = (tmp >> 4) & 0x0f;
            		    // Nibbles of 8 or more are negative: 0xF gives 15 - 16 = -1.
            		    if (dtmp >= 8) dtmp -= 16;
                        dataBuffer[j] = dataBuffer[j-1] + dtmp;
                        // Together with the loop's own step this covers both nibbles of one byte,
                        // so each iteration consumes two samples.
                        j++;

            		    // With an even sample count the last byte's low nibble has no sample and
            		    // is ignored; 100 samples need 99 differences, packed into 50 bytes.
            		    if (j < samp) {
                		    dtmp = tmp & 0x0f;
                		    if (dtmp >= 8) dtmp -= 16;
                		    dataBuffer[j] = dataBuffer[j-1] + dtmp;
                        }
                        noread++;
                    }
                }
        	    else {
                    // Width codes 1 to 4 store each difference as that many big-endian bytes.
                    for (int j = 1; j < samp; j++) {
                        dtmp = 0;
            		    int tmp = buffer[pos++];
                        tmp = 0xff & tmp;

                        switch (nobit) {
                        case 1:
                            dtmp = tmp;
                            // One-byte differences of 128 or more are negative: 0xFE gives 254 -
                            // 256 = -2.
                            if (dtmp >= 128) dtmp -= 256;
                            noread++;
                            break;
            		    case 2:
            		        dtmp = (tmp << 8);
            		        tmp = buffer[pos++];
            		        tmp = 0xff & tmp;
            		        dtmp += tmp;
                    	    // Two-byte differences of 32768 or more are negative, so 0xFFFF gives
                    	    // -1.
                    	    if (dtmp >= 32768) dtmp -= 65536;
                	        noread += 2;
                	        break;
                        case 3:
                    	    dtmp = tmp;
                    	    for (int k = 0; k < 2; k++) {
                                dtmp <<= 8;
            		            tmp = buffer[pos++];
            		            tmp = 0xff & tmp;
                                dtmp += tmp;
                            }
			                // Three-byte differences from 8388608 up are negative, so 0xFFFFFF
			                // gives -1.
			                if (dtmp >= 8388608) dtmp -= 16777216;
			                noread += 3;
                    	    break;
            		    case 4:
                    	    // Four bytes fill the whole int, so the left shifts already produce
                    	    // the two's-complement sign and no correction follows.
                    	    dtmp = tmp;
                    	    for (int k = 0; k < 3; k++) {
                                dtmp <<= 8;
            		            tmp = buffer[pos++];
            		            tmp = 0xff & tmp;
                                dtmp += tmp;
                            }
                            noread += 4;
                    	    break;

                        }

                        // Differences accumulate: a first sample of 100 with differences 2 and -3
                        // gives 100, 102, 99.
                        dataBuffer[j] = dataBuffer[j-1] + dtmp;
                    }
                }
            }
            else {
                if (nobit == 0) {
                    // Skipped 4-bit data spans samp/2 bytes, matching the decode loop: 100 or 101
                    // samples both take 50 bytes.
                    noread += samp/2;
                }
                else {
                    // Skipped wider data spans one difference per later sample: 100 samples at
                    // width 2 take 198 bytes.
                    noread += (samp-1) * nobit;
                }
            }
        }
        catch (Exception ex1) {
        // The -1 makes the calling block reader fail the whole block.
        return -1;
        }


        if (!skip) {
            // addData runs after the try, so only a fully decoded channel block is added.
            tmpWin.addData(dataBuffer, samp);
        }

        // Example: with isNew, 100 samples at width 1 return 2 + 2 + 2 + 4 + 99 = 109.
        return noread;
    }

    /**
     * Decodes one length-led block: a 4-byte total length, a 6-byte BCD date and channel blocks
     * without organization bytes. For the first block the length comes from FileRead's ID, because
     * those bytes are already consumed. Returns 1 when the next length is zero, negative or
     * missing, -1 on errors, and 0 after a decoded block.
     */
    private int read_secW(BufferedInputStream fpp, int blength) {

        byte atmp[] = new byte[6];
        int i, ret;

        if (lengthInSec == 0) {
            BlockLength = blength;
        }
        else {
            // readInt returns -1 at end of data, which the check below treats as the normal end.
            BlockLength = readInt(fpp);

            if( BlockLength <= 0 ) {
                if (debugFrame.isLevelHeigher(1)) {
                JOptionPane.showMessageDialog(this, "データはもうありません",
                    "read_secW()", JOptionPane.INFORMATION_MESSAGE);
                }
                return 1;
            }
        }


        // The buffer is sized to the full block length, ten bytes more than the channel data read
        // into it.
        if (bufferSize < BlockLength) {
            buffer = new byte[BlockLength];
            bufferSize = BlockLength;

            debugFrame.append(6, "         buffer was created for " +
                bufferSize + " bytes\n");
        }


        try {
            ret = fpp.read(atmp, 0, 6);

            if( ret == -1 ) {
                if (debugFrame.isLevelHeigher(1)) {
                JOptionPane.showMessageDialog(this, "データエラー",
                    "read_secW()", JOptionPane.ERROR_MESSAGE);
                }
                return -1;
            }

            // Same two-digits-per-byte decoding as read_sec32, for year, month, day, hour, minute
            // and second.
            for (i = 0; i < 6; i++) {
                date[i] = (atmp[i] & 0x0f) + ((atmp[i] >> 4) & 0x0f)*10;
            }

            currentCalendar.clear();
            // The year has two digits; below 50 it is placed in the 2000s, otherwise in the 1900s.
            if (date[0] < 50)
                date[0] += 2000;
            else
                date[0] += 1900;

            currentCalendar.set(date[0],date[1]-1,date[2],date[3],date[4],date[5]);
            currentCalendar.set(Calendar.MILLISECOND, 0);

            debugFrame.append(3, "Date " + date[0] + "/" + date[1] + "/" + date[2] +
                " " + date[3] + ":" + date[4] + ":" + date[5] + "\n");

            // As in read_sec32, only the first decoded block copies its time into startCalendar.
            if(lengthInSec == 0) {
                startCalendar = (Calendar)currentCalendar.clone();
                if (debugFrame.isLevelHeigher(1)) {
                JOptionPane.showMessageDialog(this,
                    "最初のブロック\n" + startCalendar.get(Calendar.YEAR) + "/" +
                    (startCalendar.get(Calendar.MONTH) + 1) + "/" + startCalendar.get(Calendar.DATE) + " " +
                    startCalendar.get(Calendar.HOUR) + ":" + startCalendar.get(Calendar.MINUTE) + ":" +
                     startCalendar.get(Calendar.SECOND) + "." + startCalendar.get(Calendar.MILLISECOND),
                    "read_sec32()", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (Exception ioerr) {
            JOptionPane.showMessageDialog(this,
                "  error at reading Date" + "\nCause = " +
                ioerr.toString(), "read_secW()", JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        // block length field (4 bytes) and date (6 bytes) are already consumed
        BlockLength -= 10;

        try {
            // Example: a block length of 1010 leaves 1000 bytes of channel data to read.
            ret = fpp.read(buffer, 0, BlockLength);

            if (ret < BlockLength) {
                JOptionPane.showMessageDialog(this,
                    "データが足りない？　Pos=3",
                    "read_secW()", JOptionPane.ERROR_MESSAGE);
    			return -1;
   			}

        } catch (Exception ioerr) {
            if (debugFrame.isLevelHeigher(3)) {
            JOptionPane.showMessageDialog(this,
                "  error at reading Date" + "\nCause = " +
                ioerr.toString(), "read_secW()", JOptionPane.INFORMATION_MESSAGE);
            }
    		return -1;
        }


        // Same bracket as read_sec32: reset every channel's flag, decode the channel blocks, then
        // run checkExist on every channel.
        for (i = 0; i < win.size(); i++)
            ((WinCh)win.elementAt(i)).clearAddFrag();

        for (i = 0; i < BlockLength; i+=ret ) {
            // false because these channel blocks carry no organization bytes.
            ret = read_channelBlock(buffer, i, false);

            if (ret <= 0) {
                JOptionPane.showMessageDialog(this, "Read Error:ブロック長不正？",
                "read_secW()", JOptionPane.ERROR_MESSAGE);
                return -1;
            }

            if (debugFrame.isLevelHeigher(4)) {
            JOptionPane.showMessageDialog(this,
                "return from read_channelBlock with ret="+ret +
                 "\nwinsize=" + win.size(),
                "read_secW():DEBUG 03", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        for (i = 0; i < win.size(); i++)
            ((WinCh)win.elementAt(i)).checkExist();

        if (debugFrame.isLevelHeigher(3)) {
        JOptionPane.showMessageDialog(this,
            "end of read_secW()" +
             "  winsize=" + win.size(),
            "read_secW():DEBUG 04", JOptionPane.INFORMATION_MESSAGE);
        }

        return 0;
    }

    /**
     * Fills chInfo from the event's .ch file, or from the system directory's channels.tbl if that
     * cannot be opened, and adds any new stations to stInfo. Returns 0 on success and -1 if
     * neither file opens, a line fails to parse, or a read or close fails.
     */
    private int read_channel_data() {
        String lasts;
        File filename;
        String s, s1;
        StringTokenizer st;
        FileReader fl;
        BufferedReader rd;
        int nl=0;
        int chCode;
        String name = "null", component = "not specified";
        int nbyte = 0;
        double vpu = 0.0;
        String unit = "not defined";
        double speriod = 0.0;
        double hconst = 0.0;
        double amp = 0.0;
        double vplsb = 1.0;

        // Channels are rebuilt on every call, but stations are only added, so stations from an
        // earlier load stay in stInfo and in noStation.
        if (chInfo.size() > 0)  {
            chInfo.clear();
            dataRoot.noChannel = 0;
        }

        try {
            filename = new File(path, chfile);
            fl = new FileReader(filename);
            rd = new BufferedReader(fl);
        }
        catch (Exception e) {
            // Fallback used only when the event's own channel file cannot be opened.
            try {
                filename = new File(dataRoot.systemDir, "channels.tbl");
                fl = new FileReader(filename);
                rd = new BufferedReader(fl);
            }
            catch (Exception e1) {
                JOptionPane.showMessageDialog(null,
                    "ファイル名 " + chfile + "が見つかりません",
                    "read_channel_file()", JOptionPane.ERROR_MESSAGE);
                return -1;
            }
        }


        // lasts keeps the previous line for the read-error dialog.
        lasts = new String("first line");
        nl = 0;
        while (true) {
            try {
                s = rd.readLine();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null,
                   "リードエラー\n  第 " + nl + " 行目.  前行は\n" +
                   lasts, "read_channel_file()", JOptionPane.ERROR_MESSAGE);
                try { rd.close(); } catch (IOException e1) { }
                return -1;
            }

            if (s == null)
                break;
            // Empty lines and lines starting with '#' are skipped but still counted in nl.
            if (s.length() == 0 || s.charAt(0) == '#') {
                lasts = s;
                nl++;
                continue;
            }

            try {
                st = new StringTokenizer(s);
                s1 = st.nextToken();
                // The first four characters of the first token are read as hex, so 0a1F gives
                // 2591; a shorter token throws and ends the parse with the error dialog.
                chCode = stringToInt(s1, 0, 4);

                debugFrame.append(7, s1 + " = " + chCode + " = " + intToBin(chCode) + "\n");

                // Token order: code, two ignored tokens, station name, component, one ignored
                // token, nbyte, vpu, unit, speriod, hconst, amp, vplsb, then optionally latitude,
                // longitude and altitude.
                st.nextToken();
                st.nextToken();

                name = st.nextToken();
                // A station name starting with '*' drops the whole line.
                if (name.startsWith("*")) {
                    lasts = s;
                    nl++;
                    continue;
                }
                component = st.nextToken();
                st.nextToken();

                nbyte = Integer.parseInt(st.nextToken());

                vpu = Double.parseDouble(st.nextToken());
                unit = st.nextToken();
                speriod = Double.parseDouble(st.nextToken());
                hconst = Double.parseDouble(st.nextToken());
                amp = Double.parseDouble(st.nextToken());
                vplsb = Double.parseDouble(st.nextToken());

                // Stations are shared across channels by name; a new one starts at latitude,
                // longitude and altitude zero.
                StInfo stTmp = dataRoot.searchStation(name);
                if (stTmp == null) {
                    stTmp = new StInfo(name, 0.0, 0.0, 0.0);
                    stInfo.addElement(stTmp);
                    (dataRoot.noStation)++;
                }
				// Coordinates are optional, but once one follows all three must be present, or the
				// parse fails; altitude is divided by 1000 before setLocation.
				if (st.hasMoreElements()) {
	                double latitude = Double.parseDouble(st.nextToken());
                    double longitude = Double.parseDouble(st.nextToken());
                    double altitude = Double.parseDouble(st.nextToken()) / 1e3;

                    stTmp.setLocation(latitude, longitude, altitude);
                }

                ChInfo chTmp = new ChInfo(chCode, name, component);

				// Conversion factor per count: vplsb divided by vpu and by the gain 10^(amp/20).
				// Example: vplsb 1e-6, vpu 100 and amp 20 give 1e-6 / 100 / 10 = 1e-9.
				chTmp.kinePerLsb = vplsb / vpu / Math.pow(10.0, amp/20.0);

                // Only the exact unit string m/s/s is further divided by dataRoot.atov_ratio.
                if (unit.equals("m/s/s"))
                    chTmp.kinePerLsb /= dataRoot.atov_ratio;

                // Channel codes are appended without a duplicate check.
                chInfo.addElement(chTmp);
                (dataRoot.noChannel)++;
                lasts = s;
                nl++;
            } catch (Exception ex) {
                // The dialog lists the values parsed so far; fields not yet reached on this line
                // still show the previous line's values.
                JOptionPane.showMessageDialog(this,
                    "チャンネルデータリードエラー第 " + nl + " 行目\n" + s + "\n" +
					name + "\n" + component + "\n" +
					"" + nbyte + "\n" + vpu + "\n" + unit + "\n" + speriod + "\n" +
					hconst + "\n" + amp + "\n" + vplsb + "\n", "read_channel_file()",
                    JOptionPane.ERROR_MESSAGE);
				try { rd.close(); } catch (IOException e) { }
				return -1;
            }
        }

        try {
            fl.close();
            rd.close();
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                "クローズエラー　　ファイル名" + chfile +
                "\n" + "読み取り総行数 " + nl,
                "read_channel_file()", JOptionPane.ERROR_MESSAGE);
            return -1;
        }

        if (debugFrame.isLevelHeigher(2)) {
        JOptionPane.showMessageDialog(this, "NoChannels=" +
            dataRoot.noChannel + "\nNoStations=" + dataRoot.noStation +
            "\n総行数 " + nl,
            "チャンネルファイルを読み終わりました",
             JOptionPane.INFORMATION_MESSAGE);
        }
        return 0;
    }


    /**
     * Parses nobit characters of f from offset as uppercase hex digits, four bits per digit, so
     * 1A2B gives 6699; a string shorter than offset + nobit throws.
     */
    private int stringToInt(String f, int offset, int nobit) {
        int value = 0, tt;
        char[] c;

        c = f.toUpperCase().toCharArray();

        for (int i = offset; i < offset+nobit; i++) {

            value<<=4;
            if (c[i] >= 48 && c[i] <= 57)
                tt = c[i] - 48;
            else
                tt = c[i] - 65 + 10;

            value += tt;
        }

        return value;
    }




    /**
     * Reads the event's .txt file in two passes. The first pass finds the first line starting with
     * #p, ORIGIN or #st and picks format 1, 2 or 3; the second reopens the file and parses origin
     * time, latitude, longitude, depth and magnitude for that format. jd counts the parsed fields,
     * and eqInfo is filled and marked available only when exactly five were found; otherwise a
     * warning is shown and -1 returned.
     */
    private int read_hypo_file() {
        String s, dmys, dmys1;
        int jd;
        FileReader fl;
        BufferedReader rd;
        StringTokenizer st, st1;
        File filename;
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int millisec = 0;
        int type = 0;

        double second = 0.0;


        filename = new File(path, txtfile);


        // During the first pass jd only records progress for the error message, and it is reset to
        // zero once the file is closed.
        jd = 0;


        try {
            fl = new FileReader(filename);
            rd = new BufferedReader(fl);

            jd++;

            // Empty lines are passed over; with no matching line type stays 0, the second pass
            // parses nothing and jd stays 0.
            while (true) {
                s = rd.readLine();
                if (s == null)
                    break;

                if (s.length() == 0)
                    continue;

                if (s.startsWith("#p"))  {
                    type = 1;
                    break;
                }
                if (s.startsWith("ORIGIN")) {
                    type = 2;
                    break;
                }
                if (s.startsWith("#st")) {
                    type = 3;
                    break;
                }
            }

            jd++;
            rd.close();
            fl.close();
            jd++;

            jd = 0;
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(this,
                "TXT FILE Read Error.\nfilename=" + txtfile +
                "\njd=" + jd,
                "read_hypo_data", JOptionPane.ERROR_MESSAGE);

            eqInfo.available = false;

            return -1;
        }


        // A fresh reader, so the second pass starts again at the first line.
        try {
            fl = new FileReader(filename);
            rd = new BufferedReader(fl);

            switch (type) {
    	        // Format 1 reads the file's first two lines. The first line's first two tokens are
    	        // discarded. The second line holds two ignored tokens, then year, month, day,
    	        // hour, minute and second, then latitude, longitude and depth each after one
    	        // ignored token, and magnitude after four.
    	        case 1:
    	            s = rd.readLine();
    	            st = new StringTokenizer(s, " ");
    	            dmys = st.nextToken();
    	            dmys = st.nextToken();
                    s = rd.readLine();
                    st = new StringTokenizer(s, " ");
                    dmys = st.nextToken();
					dmys = st.nextToken();
                    dmys = st.nextToken();
					year = Integer.parseInt(dmys);
                    dmys = st.nextToken();
					month = Integer.parseInt(dmys);
                    dmys = st.nextToken();
					day = Integer.parseInt(dmys);
                    dmys = st.nextToken();
					hour = Integer.parseInt(dmys);
                    dmys = st.nextToken();
					minute = Integer.parseInt(dmys);
                    dmys = st.nextToken();
					second = Double.parseDouble(dmys);
                    jd++;
                    dmys = st.nextToken();
                    dmys = st.nextToken();
					eqInfo.latitude = Double.parseDouble(dmys);
                    jd++;
                    dmys = st.nextToken();
                    dmys = st.nextToken();
					eqInfo.longitude = Double.parseDouble(dmys);
                    jd++;
                    dmys = st.nextToken();
                    dmys = st.nextToken();
					// Depth is stored with its sign reversed in formats 1 and 3, but not in format
					// 2.
					eqInfo.depth = Double.parseDouble(dmys) * -1.0;
                    jd++;
                    dmys = st.nextToken();
                    dmys = st.nextToken();
                    dmys = st.nextToken();
                    dmys = st.nextToken();
                    dmys = st.nextToken();
					eqInfo.magnitude = Double.parseDouble(dmys);
					jd++;
 
    	            break;
    	        // Format 2 checks every line, uppercased, for a keyword at its start; each match
    	        // parses the text after the first colon and bumps jd, so a repeated keyword pushes
    	        // jd past five and the result is rejected.
    	        case 2:
    	            while (true) {

                        s = rd.readLine();
                        if (s == null)
                            break;
                        if (s.length() == 0)
                            continue;

                        String su = s.toUpperCase();

                        if (su.startsWith("ORIGIN")) {
    			            jd++;
                            String ss = su.substring(su.indexOf(':')+1);

                            // Splitting on space, '/', ':' and '-' yields year, month, day, hour,
                            // minute and second as the first six tokens.
                            st = new StringTokenizer(ss, " /:-");
                            dmys = st.nextToken();
        					year = Integer.parseInt(dmys);
                            dmys = st.nextToken();
        					month = Integer.parseInt(dmys);
                            dmys = st.nextToken();
        					day = Integer.parseInt(dmys);
                            dmys = st.nextToken();
        					hour = Integer.parseInt(dmys);
                            dmys = st.nextToken();
	        				minute = Integer.parseInt(dmys);
                            dmys = st.nextToken();
        					second = Double.parseDouble(dmys);
        				}
						if (su.startsWith("LATITUDE"))	{
    			            jd++;
                            String ss = su.substring(su.indexOf(':')+1);
                            // The hemisphere letter is a delimiter, so 35.5N yields 35.5; the
                            // longitude line uses E the same way.
                            StringTokenizer st2 = new StringTokenizer(ss, " N");
                            String dmys2 = st2.nextToken();

        					eqInfo.latitude = Double.parseDouble(dmys2);
        				}
						if (su.startsWith("LONGITUDE"))	{
    			            jd++;
                            String ss = su.substring(su.indexOf(':')+1);
                            StringTokenizer st2 = new StringTokenizer(ss, " E");
                            String dmys2 = st2.nextToken();
        					eqInfo.longitude = Double.parseDouble(dmys2);
        				}
						if (su.startsWith("DEPTH"))	{
    			            jd++;
                            String ss = su.substring(su.indexOf(':')+1);
                            // k and K are delimiters, so 10.0KM splits into 10.0 and M, and the
                            // first token is used.
                            StringTokenizer st2 = new StringTokenizer(ss, " kK");
                            String dmys2 = st2.nextToken();
        					eqInfo.depth = Double.parseDouble(dmys2);
                        }
						// Any line starting with M is taken as the magnitude line.
						if (su.startsWith("M"))	{
    			            jd++;
                            String ss = su.substring(su.indexOf(':')+1);
                            st1 = new StringTokenizer(ss, " ");
                            dmys1 = st1.nextToken();
    					    eqInfo.magnitude = Double.parseDouble(dmys1);
                        }
					}
                                        
    	            break;
                // Format 3 parses the first non-empty line not starting with '#', so the #st
                // header line itself is skipped; the search also stops when the reader reports no
                // more input ready.
                case 3:
                    jd = 0;
                    while (true) {
                        s = rd.readLine();
                        if (s.length() > 0 && s.charAt(0) != '#') {
                            jd = 1;
                            break;
                        }
                        if (!rd.ready())
                            break;
                    }
                    if (jd == 0)
                        break;

    			    // Same token layout as format 1's second line: two ignored tokens, then year
    			    // through second and the same spacing for the location fields and magnitude.
    			    jd = 0;
                    try {
	    	            st1 = new StringTokenizer(s, " ");
	    	            dmys1 = st1.nextToken();
	    	            dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
    					year = Integer.parseInt(dmys1);
                        dmys1 = st1.nextToken();
    					month = Integer.parseInt(dmys1);
                        dmys1 = st1.nextToken();
    					day = Integer.parseInt(dmys1);
                        dmys1 = st1.nextToken();
    					hour = Integer.parseInt(dmys1);
                        dmys1 = st1.nextToken();
    					minute = Integer.parseInt(dmys1);
                        dmys1 = st1.nextToken();
    					second = Double.parseDouble(dmys1);
                        jd++;
                        dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
    					eqInfo.latitude = Double.parseDouble(dmys1);
                        jd++;
                        dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
    					eqInfo.longitude = Double.parseDouble(dmys1);
                        jd++;
                        dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
    					eqInfo.depth = Double.parseDouble(dmys1) * -1.0;
                        jd++;
                        dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
                        dmys1 = st1.nextToken();
    					eqInfo.magnitude = Double.parseDouble(dmys1);
    					jd++;
                    }
                    catch (Exception e) {
                        // A parse failure here shows its own dialog and clears jd, so the warning
                        // below follows as well.
                        JOptionPane.showMessageDialog(this,
                            "TXT FILE Read Error",
                            "read_eqInfo_data", JOptionPane.ERROR_MESSAGE);
                        jd = 0;
                    }
    	            break;
	        }

            rd.close();
            fl.close();

        }
        catch (Exception ex) {
            // An error in either pass marks eqInfo unavailable and returns -1 without the warning
            // dialog.
            try { rd.close(); } catch (IOException e) { }
            JOptionPane.showMessageDialog(this,
                "TXT FILE Read Error.  type=" + type + "\n" +
                "jd=" + jd,
                "read_channel_data", JOptionPane.ERROR_MESSAGE);

            eqInfo.available = false;
            return -1;
        }

		// Exactly five fields are required: origin time, latitude, longitude, depth and magnitude.
		if (jd == 5) {
            int isec = (int)second;
            // The fractional second becomes milliseconds by truncation: 12.5 gives 12 seconds and
            // 500 ms.
            millisec = (int) ((second-isec) * 1000);

            // A new Calendar in the default time zone; every field down to milliseconds is set, so
            // the current time does not leak into it.
            eqInfo.originTime = Calendar.getInstance();
            eqInfo.originTime.set(year, month-1, day, hour, minute, isec);
            eqInfo.originTime.set(Calendar.MILLISECOND, millisec);

            eqInfo.available = true;

            if (debugFrame.isLevelHeigher(3)) {
            JOptionPane.showMessageDialog(this,
                "Origin Time " +
                            eqInfo.originTime.get(Calendar.YEAR) + "/" +
                            (eqInfo.originTime.get(Calendar.MONTH) + 1) + "/" +
                            eqInfo.originTime.get(Calendar.DATE) + " " +
                            eqInfo.originTime.get(Calendar.HOUR_OF_DAY) + ":" +
                            eqInfo.originTime.get(Calendar.MINUTE) + ":" +
                            eqInfo.originTime.get(Calendar.SECOND) + "." +
                            eqInfo.originTime.get(Calendar.MILLISECOND) + "\n" +
                            "Latitude  " + eqInfo.latitude + "\n" +
                            "Longitude " + eqInfo.longitude + "\n" +
                            "Depth     " + eqInfo.depth + "\n" +
                            "Magnitude " + eqInfo.magnitude + "\n",
                "Debug", JOptionPane.INFORMATION_MESSAGE);
            }
            return 0;
        }
        else {
            JOptionPane.showMessageDialog(this,
                "震源情報ファイルは読めませんでした．",
                "注意", JOptionPane.WARNING_MESSAGE);
            eqInfo.available = false;
            return -1;
		}
    }

    /**
     * Formats a Calendar as year, 1-based month and day, two spaces, then hour, minute and seconds
     * with milliseconds as a fraction; 7 s and 250 ms print as 7.25.
     */
    private String showCalendar(Calendar c) {
        String s = Integer.toString(c.get(Calendar.YEAR)) + " " +
                Integer.toString(c.get(Calendar.MONTH)+1) + " " +
                Integer.toString(c.get(Calendar.DATE)) + "  " +
                Integer.toString(c.get(Calendar.HOUR_OF_DAY)) + " " +
                Integer.toString(c.get(Calendar.MINUTE)) + " " +
                Double.toString(c.get(Calendar.SECOND) +
                    c.get(Calendar.MILLISECOND)/1.e3);

        return s;
    }

    /**
     * Returns the byte as two uppercase hex digits, high nibble first; masking after the shift
     * keeps negative bytes correct, so 0xC3 gives C3.
     */
    private String byteToBin(byte num) {
        char[] dmy;
        int low, high;

        dmy = new char[2];

        low = num & 0x0f;
        high = (num >> 4) & 0x0f;

        dmy[0] = (char)((high > 9) ? (65 + (high-10)) : (48 + high));
        dmy[1] = (char)((low > 9) ? (65 + (low-10)) : (48 + low));

        return(new String(dmy));
    }

    /**
     * Returns the low 16 bits as four uppercase hex digits, filled from the right; higher bits are
     * dropped, so 0x12345 gives 2345.
     */
    private String intToBin(int num) {
        char[] dmy;
        int low, i;

        dmy = new char[4];

        for (i = 3; i >= 0; i--) {
            low = num & 0x0f;

            dmy[i] = (char)((low > 9) ? (65 + (low-10)) : (48 + low));

            num  >>= 4;
        }

        return(new String(dmy));
    }

    /**
     * Reads four bytes as a big-endian int, so 00 00 03 E8 gives 1000; on an exception or at end
     * of data it notes this in the text area and returns -1.
     */
    private int readInt(FileInputStream fp) {
        int value = 0;
        byte buffer[] = new byte[4];
        int ret;

        try {
            ret = fp.read(buffer, 0, 4);
        }
        catch (Exception e) {
            jTextArea1.append("*** Read Error in readInt() ***\n");
            return -1;
        }

        if (ret == -1) {
            jTextArea1.append("*** End of Data at readInt() ***\n");
            return -1;
        }

        value = buffer[0] & 0xff;
        value <<= 8;
        value += buffer[1] & 0xff;
        value <<= 8;
        value += buffer[2] & 0xff;
        value <<= 8;
        value += buffer[3] & 0xff;

        return value;
    }

    /**
     * Same as the FileInputStream version, for the buffered stream used while decoding blocks.
     */
    private int readInt(BufferedInputStream fp) {
        int value = 0;
        byte buffer[] = new byte[4];
        int ret;

        try {
            ret = fp.read(buffer, 0, 4);
        }
        catch (Exception e) {
            jTextArea1.append("*** Read Error in readInt() ***\n");
            return -1;
        }

        if (ret == -1) {
            jTextArea1.append("*** End of Data at readInt() ***\n");
            return -1;
        }

        value = buffer[0] & 0xff;
        value <<= 8;
        value += buffer[1] & 0xff;
        value <<= 8;
        value += buffer[2] & 0xff;
        value <<= 8;
        value += buffer[3] & 0xff;

        return value;
    }

    /**
     * Big-endian int from four given bytes, each masked to 0..255 first so a signed byte does not
     * spread its sign.
     */
    private int readInt(byte one, byte two, byte three, byte four) {
        int value = 0;

        value = one & 0xff;
        value <<= 8;
        value += two & 0xff;
        value <<= 8;
        value += three & 0xff;
        value <<= 8;
        value += four & 0xff;

        return value;
    }


    /**
     * Reads two bytes as a big-endian unsigned value from 0 to 65535; an exception shows a dialog
     * and ends the whole program through System.exit.
     */
    private int readUnsignedShort(FileInputStream fp) {
        int value = 0;
        try {
            value = fp.read() & 0x000000ff;
            value <<= 8;
            value += fp.read() & 0x000000ff;

        }
        catch( Exception e ) {
            JOptionPane.showMessageDialog( this, "readUnsignedShort Read Error", "Error", JOptionPane.ERROR_MESSAGE );
            System.exit( 1 );
        }

        return value ;
    }

    /**
     * Big-endian unsigned value of two bytes: 0x01 and 0xF4 give 500.
     */
    private int readUnsignedShort(byte one, byte two) {
        int value = 0;
        value = one & 0x000000ff;
        value <<= 8;
        value += two & 0x000000ff;

        return value ;
    }

    /**
     * Buffered-stream variant; on an exception it shows a dialog and returns the value assembled
     * so far instead of exiting.
     */
    private int readUnsignedShort(BufferedInputStream fp) {
        int value = 0;

        try {
            value = fp.read() & 0x000000ff;
            value <<= 8;
            value += fp.read() & 0x000000ff;


        }
        catch( Exception e ) {
            JOptionPane.showMessageDialog( this, "readUnsignedShort Read Error", "Error", JOptionPane.ERROR_MESSAGE );
        }

        return value ;
    }



    /**
     * Attaches P and S arrival times from the event's .arv file to stations already known from the
     * channel table. Returns 0 on success, 1 if the file cannot be opened, 2 if the first line is
     * not a valid year, month, day, hour, minute, second header, and 3 on a later read or parse
     * error; none of these shows a dialog.
     */
    private int read_arrival_file() {
        String name=null, s;
        double ptime, stime;
        Calendar cal = Calendar.getInstance();
        Calendar tmpCal;
        FileReader fl;
        BufferedReader rd;
        File filename;
        StringTokenizer st;
        StInfo tmpSt;
        int year, month, day, hour, minute, sec, msec;

        debugFrame.append(4, "##read_arrival_time()##\n");
        try {
            filename = new File(path, arvfile);
            fl = new FileReader(filename);
            rd = new BufferedReader(fl);
        }
        catch (Exception e) {
            // A missing arrival file leaves every station unchanged.
            return 1;
        }

        try {
            s = rd.readLine();
            st = new StringTokenizer(s, " \t\n\r\f");
            year = Integer.parseInt(st.nextToken());
            month = Integer.parseInt(st.nextToken());
            day = Integer.parseInt(st.nextToken());
            hour = Integer.parseInt(st.nextToken());
            minute = Integer.parseInt(st.nextToken());
            sec = Integer.parseInt(st.nextToken());
            // The header time is the base for every offset, with milliseconds cleared.
            cal.set(year, month-1, day, hour, minute, sec);
            cal.set(Calendar.MILLISECOND, 0);
        }
        catch (Exception e) {
            try { rd.close(); } catch (IOException ex) { }
            return 2;
        }

        debugFrame.append(4, cal.toString() + "\n");

        try {
            // Two lines after the header are read and discarded before the station lines.
            rd.readLine();
            s = rd.readLine();

            // Loops while the reader reports more input; each line is a station name followed by
            // three numbers.
            while (rd.ready()) {
                s = rd.readLine();
                st = new StringTokenizer(s, " \t\n\r\f");
                name = st.nextToken();
                ptime = Double.parseDouble(st.nextToken());
                // The second token must parse as a number, but only the third becomes the P
                // offset; the fourth is the S offset, both in seconds from the header time.
                ptime = Double.parseDouble(st.nextToken());
                stime = Double.parseDouble(st.nextToken());

                debugFrame.append(4, name + " " + ptime + " " + stime + "\n");

                tmpSt = dataRoot.searchStation(name);
                // A station missing from the channel table is skipped.
                if (tmpSt == null) continue;

                // Only a positive offset sets an arrival: 3.25 adds 3 s and 250 ms to a copy of
                // the base time, while zero or a negative value leaves the station's P data as it
                // was.
                if (ptime>0.) {
                    tmpSt.pValid = true;
                    tmpCal = (Calendar)cal.clone();
                    sec = (int) ptime;
                    msec = (int) ((ptime - sec) * 1.e3);
                    tmpCal.add(Calendar.SECOND, sec);
                    tmpCal.add(Calendar.MILLISECOND, msec);
                    tmpSt.setParrival(tmpCal);
                }
                // S offsets follow the same rule on their own copy of the base time.
                if (stime>0.) {
                    tmpSt.sValid = true;
                    tmpCal = (Calendar)cal.clone();
                    sec = (int) stime;
                    msec = (int) ((stime - sec) * 1.e3);
                    tmpCal.add(Calendar.SECOND, sec);
                    tmpCal.add(Calendar.MILLISECOND, msec);
                    tmpSt.setSarrival(tmpCal);
                }
            }
            rd.close();
            fl.close();
        }
        catch (Exception e) {
            // Stations updated before a failing line keep their new arrivals.
            try { rd.close(); } catch (IOException ex) { }
            return 3;
        }

        if (debugFrame.isLevelHeigher(3)) {
        JOptionPane.showMessageDialog(this,
            "ARVファイルの読み込みが完了しました\n",
            "お知らせ", JOptionPane.INFORMATION_MESSAGE);
        }

        return 0;
    }

}
