/*
 * Holds one channel's integer samples in a buffer of lensec seconds at samp samples per second,
 * filled one second per call. addData appends a second and marks it present; checkExist, when no
 * addData came since clearAddFrag, skips a second and marks it missing. normalize then removes the
 * mean from present samples, records the largest deviation for getMaxGroundVelocity and builds
 * windowed RMS values scaled by velPerLsb. isStation, getTempMax and normalize write to
 * debugFrame, so setDebug must come first.
 */
package utility;

import java.util.Calendar;

import javax.swing.JComponent;

public class WinCh extends JComponent {

    private int ChCode;
    private int MaxValueAbs;
    private int tmpMax;
    int tmpAmp;
    int samp;
    int length;
    int lengthInSec;
    Calendar topCalendar;
    public int[] array;
    int lengthArray = 0;
    public boolean[] exist;
    public double[] SecRMS;
    /**
     * Shared by all channels: RMS windows per second used by set_1SecRMS.
     */
    public static int intervalRMS = 1;
    String stName;
    String component;
    String name;
    double velPerLsb;
    String unit;
    int group;
    boolean addNewData;
    double tps;
    DebugFrame debugFrame;

    public WinCh() {
        // dummy constructor
    }

    public WinCh(int code, int tmpsamp, int lensec, Calendar tmpDate) {
	ChCode = code;
	MaxValueAbs = 0;
	tmpMax = 0;
	samp = tmpsamp;
	topCalendar = (Calendar)tmpDate.clone();
        // Room for lensec*samp samples; more seconds than lensec make addData or checkExist throw
        // ArrayIndexOutOfBoundsException.
        array = new int[lensec * samp];
	exist = new boolean[lensec];
        lengthInSec = 0;
        length = 0;
    }

    public void setDebug(DebugFrame frame) {
        debugFrame = frame;
    }

    public boolean equals(int code) {
	if(code == ChCode) {
	    return true;
        }
        return false;
    }

    public boolean equals(String chname) {
	if(name.equals(chname)) {
	    return true;
        }
        return false;
    }

    public boolean isChannelCode(int code) {
	if(code == ChCode) {
	    return true;
        }
        return false;
    }

    public int getChannelCode() {
	return ChCode;
    }

    public void setChannelCode(int code) {
	ChCode = code;
    }

    public String getChannelName() {
	return name;
    }

    public void setName(String st, String cmp) {
        // Joins station and component with an underscore: st "A" and cmp "U" give "A_U".
        name = new String(new StringBuffer().append(st).append("_").append(cmp).toString());
	stName = new String(st);
	component = new String(cmp);
    }

    public boolean isStation(String st) {
	if(stName == null) {
	    return false;
	}
        debugFrame.append(3, new StringBuffer().append("winch.isStation(): st=").append(st).append("  stName=").append(stName).append("\n").toString());
	return stName.equals(st);
    }

    public boolean isComponent(String st) {
	return component.startsWith(st);
    }

    public String getComponent() {
	return component;
    }

    public void setComponent(String dire) {
	component = new String(dire);
    }

    public String getStName() {
	return stName;
    }

    public String getName() {
	return name;
    }

    public long getTopMilliSec() {
	return topCalendar.getTimeInMillis();
    }

    public Calendar getTopCalendar() {
	return topCalendar;
    }

    public int getGroup() {
	return group;
    }

    public void setGroup(int group) {
	this.group = group;
    }

    /**
     * Each call counts as one second in exist and lengthInSec whatever size is, while length
     * advances by size.
     */
    public void addData(int data[], int size) {
        for(int i = 0; i < size; ) {
            array[length] = data[i];
            i++;
	    length++;
        }
	exist[lengthInSec] = true;
        lengthInSec++;
	addNewData = true;
    }

    public int getDataLength() {
	return length;
    }

    public int getLengthInSec() {
	return lengthInSec;
    }

    public int getSampling() {
        return samp;
    }

    /**
     * With change false no scan happens and the cached tmpMax is returned (0 before any scan).
     * Otherwise it scans present samples from from (clipped at 0) up to, not including, to and
     * length; -7, 3, 5 give result 7, and no present sample gives 1.
     */
    public int getTempMax(boolean change, int from, int to) {
	int isec;
	int amax = 0, amin = 0, n;

	debugFrame.append(3, new StringBuffer().append("   WinCH:getTmpMax   change=").append(change).append(", from ").append(from).append(", to ").append(to).append("\n").toString());

	n = 0;

	if(change) {
            if(from < 0) {
                from = 0;
            }
	    for(int i = from; i < to && i < length; i++) {
              isec = i / samp;
              if(exist[isec]) {
                if(n == 0) {
		  amax = amin = array[i];
		} else {
		  if(array[i] > amax) {
		    amax = array[i];
		  } else if(array[i] < amin) {
		    amin = array[i];
		  }
		}
		n++;
	      }
	    }
	    amin = -amin;

	    if(n == 0) {
		tmpMax = 1;
	    } else {
		tmpMax = Math.max(amin, amax);
	    }

	}

	debugFrame.append(3, new StringBuffer().append("   WinCH:  ").append(name).append(",  n ").append(n).append(", Max ").append(tmpMax).append("\n").toString());
	return tmpMax;
    }

    public void setVelPerLsb(double val) {
	velPerLsb = val;
    }

    public double getVelPerLsb() {
	return velPerLsb;
    }

    public void setUnit(String uni) {
	unit = uni;
    }

    public String getUnit() {
	return unit;
    }

    public double getMaxGroundVelocity() {
	// MaxValueAbs is set only by normalize, so this is 0 before it runs.
	return MaxValueAbs * velPerLsb;
    }

    public void normalize() {
        double avr = 0.;
	int max, min, n, itmp;
        int isec;

	max = min = n = 0;

	for(int i = 0; i < length; i++) {
	    isec = i / samp;
	    if(exist[isec]) {
	        itmp = array[i];

                if(n == 0) {
		    max = min = itmp;
		} else {
                    if (itmp > max) {
                        max = itmp;
                    }
                    if (itmp < min) {
                        min = itmp;
		    }
                }
                avr += itmp;
                n++;
	    }
        }

	// Mean over present samples only; with none, avr is 0/0, i.e. NaN, which the int casts below
	// turn into 0.
	avr /= n;

        // Largest deviation from the mean, truncated: samples 2, 4, 9 give avr 5, deviations 4 and
        // 3, so MaxValueAbs 4.
        max = (int)(max - avr);
        min = (int)(avr - min);

	if(min > max) {
	    max = min;
        }

	MaxValueAbs = max;

        debugFrame.append(4, new StringBuffer().append(Integer.toHexString(ChCode)).append(", samp ").append(samp).append(", length ").append(length).append(", n ").append(n).append(", avr ").append(avr).append(",").append("Max ").append(MaxValueAbs).append("   ").toString());

	for(int i = 0; i < length; i++) {
            isec = i / samp;

	    if(exist[isec]) {
                // Truncation toward zero: with avr 4.5 a sample 3 becomes (int)(-1.5) = -1.
                // Samples in missing seconds are left as they are.
                array[i] = (int)(array[i] - avr);

	    }
        }

        set_1SecRMS();

        debugFrame.append(4, "end\n");
    }

    void set_1SecRMS() {
	double tmpr;
	int noSample;
        int isec;
        int i, j, ii, k, noWindow;

        // Window k covers samp samples starting at (k/intervalRMS - 0.5)*samp; with samp 100 and
        // intervalRMS 1, k 0 spans -50..49, of which only 0..49 are read, and k 3 spans 250..349.
        noWindow = lengthInSec * intervalRMS;

        // One spare slot: the last entry is never filled and stays 0.
        SecRMS = new double[noWindow+1];

       for(k = 0; k < noWindow; k++) {
           ii = (int)(((double)k/intervalRMS - 0.5) * samp);
           noSample = 0;
           tmpr = 0.;
           for(i = ii, j = 0; j < samp; j++, i++) {
               // Negative indexes are skipped and the scan stops at length; samples in missing
               // seconds are not counted, and a window with none keeps tmpr 0.
               if(i>=0) {
                   if(i<length) {
                       isec = i / samp;
	               if(exist[isec]) {
                           tmpr += (double)array[i] * array[i];
                           noSample++;
			}
		    } else {
                        break;
		    }
		}
	   }
           if(noSample>0) {
               tmpr /= noSample;
               tmpr = Math.sqrt(tmpr);
           }
           // velPerLsb at or below zero makes every RMS value 0.
           if(velPerLsb > 0.) {
              SecRMS[k] = tmpr * velPerLsb;
	   } else {
	      SecRMS[k] = 0.;
	   }
	}
    }

    public double get_1SecRMS(int tmpint) {
	// Out-of-range windows read as 0; SecRMS exists only after normalize.
	if(tmpint>=0 && tmpint<SecRMS.length) {
	    return SecRMS[tmpint];
	} else {
	    return 0.;
	}
    }

    public void clearAddFrag() {
	addNewData = false;
    }

    public boolean isAdded() {
	return addNewData;
    }

    public void checkExist() {
        // A second with no addData since clearAddFrag is recorded as missing and its samp slots
        // skipped, leaving their contents unchanged.
        if(!addNewData) {
	    exist[lengthInSec] = false;
            lengthInSec++;
    	    length += samp;
	}
    }

}
