/*
 * Holds one station's name, position and picked times: P and S arrivals and fTime, each with a
 * validity flag, plus a growing list of extra Phase onsets. The setters store clones of the given
 * Calendar, so later changes by the caller do not reach the stored time, and a null argument
 * clears the stored time and drops its flag. Every constructor starts epDistance at -1.
 */
package utility;

import java.util.Calendar;
import java.util.Vector;

public class StInfo {

    public String stName;

    public double latitude;
    public double longitude;
    public double altitude;
    public double rad[] = new double[3],  xyz[] = new double[3],  myu[] = new double[2],  myu2[] = new double[2];
    public Calendar arriveP;
    public Calendar arriveS;
    public Calendar fTime;
    public boolean pValid;
    public boolean sValid;
    public boolean fValid;
    public boolean aValid;
    public boolean phaseChanged;

    public int nx = 0;
    public Vector xPhase = new Vector(2,2);
    public String pol;
    public String qualP;
    public String qualS;
    public double maxAmp;
    public double epDistance;
    double c_tht,  s_tht;

    public StInfo() {
	aValid = false;
	fValid = false;
	sValid = false;
	pValid = false;
        epDistance = -1.;
    }

    public StInfo(String stname) {
	stName = new String(stname);

	aValid = false;
	fValid = false;
	sValid = false;
	pValid = false;
        epDistance = -1.;
    }

    public StInfo(String stname, double lat, double lon, double alt) {
	stName = new String(stname);
	latitude = lat;
	longitude = lon;
	altitude = alt;
        epDistance = -1.;
    }

    public void setLocation(double lat, double lon, double altt) {
	latitude = lat;
	longitude = lon;
	altitude = altt;
    }

    /**
     * Overloads equals for a String rather than overriding Object.equals; stname must not be null.
     */
    public boolean equals(String stname) {
	return stname.equals(stName);
    }

    public void setParrival(Calendar p) {
	// Null clears only a time that is currently valid; with the flag already false nothing is
	// touched.
	if(p == null) {
	    if(pValid) {
	        arriveP.clear();
		pValid = false;
	    }
	} else {
	    arriveP = (Calendar)p.clone();
	    pValid = true;
	}
    }

    public void setSarrival(Calendar s) {
	if(s == null) {
	    if(sValid) {
	        arriveS.clear();
		sValid = false;
	    }
        } else {
	    arriveS = (Calendar)s.clone();
	    sValid = true;
	}
    }

    public void setFtime(Calendar f) {
	if(f == null) {
	    if(fValid) {
	        fTime.clear();
		fValid = false;
	    }
        } else {
	    fTime = (Calendar)f.clone();
	    fValid = true;
	}
    }

    /**
     * An index below nx replaces that phase; any other index appends at position nx, so with nx 2
     * a call with index 5 adds the third entry.
     */
    public void setXphase(Calendar t, int index) {
	Phase p = new Phase();
	p.onset = (Calendar)t.clone();

	if(nx > index) {
	    xPhase.setElementAt(p, index);
	} else {
	    xPhase.addElement(p);
            nx++;
	}
    }

    public Calendar getXphaseCalendar(int index) {
	Phase p = (Phase)xPhase.elementAt(index);
	return p.onset;
    }
}
