package utility;

import java.util.Calendar;

/**
 * Hypocentre of the loaded event. available is true only when the hypocentre file was read.
 */
public class EqInfo {
  public boolean available;
  public double latitude;
  public double longitude;
  public double depth;
  public double magnitude;
  public Calendar originTime;
}
