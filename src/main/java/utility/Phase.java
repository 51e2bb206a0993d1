package utility;

import java.util.Calendar;

/**
 * One extra phase reading of a station; onset is its time.
 */
public class Phase {
  public Calendar onset;
}
