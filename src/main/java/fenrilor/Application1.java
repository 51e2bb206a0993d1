package fenrilor;

public class Application1 {
  //Main method
  public static void main(String[] args) {
    Frame2 frame = new Frame2();
    frame.validate();
    //Center the window (Frame2 is never larger than the screen)
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
