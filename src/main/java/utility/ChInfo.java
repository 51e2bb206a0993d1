/*
 * Holds one channel's code, station and component names, their joined "station_component" name
 * matched by equals(String), a kinePerLsb scale and a group number.
 */
package utility;

public class ChInfo {
  public int chCode;
  public String stName;
  public String component;
  public String channelName;
  public double kinePerLsb;
  
  int group;
    
  public ChInfo(){}
  public ChInfo(int code){
    chCode=code;
  }
  public ChInfo(int code,String name,String comp){
    chCode=code;
    stName= new String(name);
    component=new String(comp);
    channelName=new String(stName+"_"+component);
    // Only this constructor sets group: 1 for station names starting with N and ending with H,
    // else 8; the other constructors leave it 0.
    if ( stName.startsWith("N") && stName.endsWith("H"))    group=1;
    else    group=8;
  }
  public int getGroup(){ return group; }
  public void setKinePerLsb(double value){ kinePerLsb=value; }
  public boolean equals(int code){
    if (code==chCode) return true;
    return false;
  }
  public boolean equals(String name){ return( name.equals(channelName) ); }
  
};
