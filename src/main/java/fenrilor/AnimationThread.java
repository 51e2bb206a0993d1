/*
 * Steps a counter on a background thread, one step every repaintInterval milliseconds, and asks
 * DrawingMaxWave to draw each step. It also writes the elapsed seconds, measured from eqStartSec,
 * into a text field. end() stops the loop through a volatile flag.
 */
package fenrilor;

import javax.swing.JTextField;

public class AnimationThread extends Thread {

  volatile boolean isRunnable;
  int count;
  int interval;
  int lengthInSec;
  int eqStartSec;
  int realSec;
  int repaintInterval;
  JTextField jTimeField;
  DrawingMaxWave drawingMaxWave1;

  public AnimationThread(JTextField timeField, DrawingMaxWave maxWave, int lenSec, int startSec, int startCount, int irms, int repint ) {
    jTimeField = timeField;
    drawingMaxWave1 = maxWave;
    lengthInSec = lenSec;
    eqStartSec = startSec;
    count = startCount;
    interval = irms;
    repaintInterval = repint;
    isRunnable = true;
  }

  public void run() {
    int lastRealSec = 0;

    while (isRunnable && count < lengthInSec * interval) {
      // For example, with interval 100 and eqStartSec 10, a count of 1250 gives realSec 2. The
      // field is rewritten only when this value changes, starting from a comparison with 0.
      realSec = count / interval - eqStartSec;
      if (realSec != lastRealSec) {
        jTimeField.setText("" + realSec);
        lastRealSec = realSec;
      }
      drawingMaxWave1.drawStation(2, count, realSec);
      try {
        Thread.sleep(repaintInterval);
      } catch (InterruptedException ie) {
        return;
      }
      count++;
    }
  }

  void end() {
    isRunnable = false;
  }

  int getCount() {
    return count;
  }

}
