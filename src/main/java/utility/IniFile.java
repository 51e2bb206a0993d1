/*
 * Holds the program's sixteen settings with their defaults and keeps them in step with EqWave.ini
 * in the working directory. The constructor fills options and then calls readIni, which reads the
 * file line by line. When an option's isEntry accepts a line's first word, the next token is
 * handed to that option's setValue. writeIni rewrites the whole file from options, one name, tab
 * and quoted value per line, in the form readIni reads back. ready records whether the file could
 * be read at construction.
 */
package utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StreamTokenizer;

import javax.swing.JOptionPane;

//
//  iniファイルの読み書き
//
public class IniFile {
	File filename = new File("EqWave.ini");
	boolean ready;
	//項目数
	int noEntry = 16;
	public OptionValue options[] = new OptionValue[noEntry];

	public IniFile() {
		options[0] = new OptionValue("システムフォルダ", "", 0, false,
				"マップデータ等が格納されているフォルダーを指定してください");
		options[1] = new OptionValue("データフォルダ", "", 0, false,
				"地震波形データが格納されているフォルダーを指定してください");
		options[2] = new OptionValue("デバッグレベル", "0", -1, false,
				"1以上の数字を指定するとデバッグフレームが表示されます");
		options[3] = new OptionValue("表示成分", "UD", -1, false,
				"UD, NS, EW のどれかを指定してください");
		options[4] = new OptionValue("表示数", "50", -1, false,
				"１画面に表示される波形数を変えることができます");
		options[5] = new OptionValue("最大距離", "-1", -1, false,
				"震央距離モードのときの最大値を変えることができます");
		options[6] = new OptionValue("更新間隔", "200", -1, false,
				"この数字を小さくするとアニメーションの速さが速くなります");
		options[7] = new OptionValue("補正速度", "-1", -1, false,
				"この速さで伝わると波形の初動が垂直にそろいます。補正しない時は-1を指定してください");
		options[8] = new OptionValue("加速度倍率", "20",
				-1, false, "振幅を求める際,加速度波形の振幅にこの値をかけます");
		options[9] = new OptionValue("表示順序", "Name", -1, false, "Name, Code, Distance　のうちのどれかを指定して下さい");
		options[10] = new OptionValue("読込成分","ALL", -1, false, "UD, NS, EW, ALL のどれかを指定してください");
		options[11] = new OptionValue("観測点地図ファイル","map_data.dat", 2, false, "地図データファイル名を指定してください");
		options[12] = new OptionValue("Top", "50", -1, true, "画面の上");
		options[13] = new OptionValue("Left", "50", -1, true, "画面の左");
		options[14] = new OptionValue("Width", "900", -1, true, "画面の幅");
		options[15] = new OptionValue("Height", "700", -1, true, "画面の高さ");
		// Called last so that values found in the file override the defaults set above.
		readIni();
	}
	
	//iniファイルの読み
	void readIni() {
		if (filename.canRead()) {
			FileReader reader;
			try {
				reader = new FileReader(filename);
				// With StreamTokenizer's defaults, double quotes delimit strings whose text lands
				// in sval with backslash escapes processed. Characters above 255 count as word
				// characters, so Japanese names tokenize as single words.
				StreamTokenizer st = new StreamTokenizer(reader);
				st.eolIsSignificant(true);
				st.commentChar('#');
				while (st.nextToken() != StreamTokenizer.TT_EOF) {
					if (st.ttype == StreamTokenizer.TT_WORD) {
						for (int i = 0; i < noEntry; i++) {
							if (options[i].isEntry(st.sval)) {
								// The value is the token after the name; for a quoted token its
								// text is in sval.
								st.nextToken();
								options[i].setValue(st.sval);
								// Only the first option that accepts the name receives the value.
								break;
							}
						}
					}
					// 行末（または最終行のファイル終端）まで読み飛ばす
					while (st.ttype != StreamTokenizer.TT_EOL
							&& st.ttype != StreamTokenizer.TT_EOF) {
						st.nextToken();
					}
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set to true whenever the file was readable, even if reading stopped with an
			// exception.
			ready = true;
		} else {
			ready = false;
		}
	}

	//iniファイルの書き込み
	public void writeIni(){
		FileWriter fpout;
		try {
			// FileWriter truncates the file, so any lines other than the sixteen entries are not
			// kept.
			fpout = new FileWriter(filename);
			BufferedWriter fb = new BufferedWriter(fpout);
			// writeElement returns -1 after a write error; flag then stops the loop before any
			// later entries, and the writer is still closed.
			int flag=0;
		    for(int i=0; i<noEntry; i++){
		    	if(flag != 0) break;
		    	flag = writeElement(options[i],fb);
		    }
			fb.close();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "設定ファイルに書き込めません\n" + filename, "writeIni", JOptionPane.ERROR_MESSAGE);
		}
	}

	int writeElement(OptionValue option, BufferedWriter fb){
		   try {
				fb.write(option.name,0,option.name.length());
				fb.write('\t');
				fb.write('"');
				// '\' は二重にして書き出す
			    for(int i=0; i<option.value.length(); i++){
			    	   char c;
			    	fb.write(c=option.value.charAt(i));
			    	if(c=='\\'){
						fb.write(c);
			    	}
			    }
			    fb.write('"');
				fb.newLine();
		   } catch (Exception e) {
			   e.printStackTrace();
			   JOptionPane.showMessageDialog(null, "Write Error at ini file", "Error", JOptionPane.WARNING_MESSAGE);
			   return -1;
		   }
		   return 0;
	}

	/**
	 * True only if EqWave.ini was readable when the constructor ran.
	 */
	public boolean isReady() {
		return ready;
	}
}
