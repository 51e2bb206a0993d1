package fenrilor;

import javax.swing.JTextField;

public class AnimationThread extends Thread {

  volatile boolean isRunnable;
  int count;
  int interval;
  int lengthInSec;
  int eqStartSec;
  int tmps;
  int repaintInterval;
  JTextField jTimeField;
  DrawingMaxWave drawingMaxWave1;

  public AnimationThread(JTextField tmpF, DrawingMaxWave tmpD, int tmpI, int tmpII, int tmpi, int irms, int repint ) {
    jTimeField = tmpF;
    drawingMaxWave1 = tmpD;
    lengthInSec = tmpI;
    eqStartSec = tmpII;
    count = tmpi;
    interval = irms;
    repaintInterval = repint;
    isRunnable = true;
  }

  public void run() {
    int ltmps = 0;

    while (isRunnable && count < lengthInSec * interval) {
      tmps = count / interval - eqStartSec;
      if (tmps != ltmps) {
        jTimeField.setText("" + tmps);
        ltmps = tmps;
      }
      drawingMaxWave1.drawStation(2, count, tmps);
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
