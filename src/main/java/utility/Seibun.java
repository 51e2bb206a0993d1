/*
 * Holds vectors udComponent and udName plus distance and order arrays; clear empties both vectors
 * and zeroes noUD, leaving the arrays and maxDistance untouched.
 */
package utility;

import java.util.Vector;

public class Seibun {
    public Vector udComponent;
    public Vector udName;
    public double[] epDistance;
    public int[] distOrder;
    public int[] nameOrder;
    public int[] codeOrder;
    public int noUD;
    public double maxDistance;

public Seibun() {
    udComponent = new Vector(10,5);
    udName = new Vector(10,5);
}

public void clear() {
    udComponent.clear();
    udName.clear();
    noUD = 0;
}

}
