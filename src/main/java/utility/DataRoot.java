/*
 * Keeps the tables of one loaded data set: WinCh traces in win, channel definitions in chInfo and
 * station positions in stInfo, each with a counter that the add methods keep in step.
 * initializeData runs after the tables are filled: it matches each trace to its channel by code,
 * files matched traces into three component buckets in seibun, and builds per-bucket orderings by
 * epicentral distance, station name and channel code. The searches scan linearly and leave the
 * hit's index, or -1, in the matching current field.
 */
package utility;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class DataRoot {
  
  public EqInfo eqInfo=new EqInfo();
  /**
   * Raw Vectors whose elements are cast back to StInfo, ChInfo and WinCh; a trace's position in
   * win is the index stored in seibun udComponent.
   */
  public Vector stInfo=new Vector(10,10);
  public Vector chInfo=new Vector(10,10);
  public Vector win=new Vector(10,10);
  
  /**
   * One Seibun per component, indexed by Enum_Component_UD, NS and EW (0, 1, 2); created once in
   * the constructor and emptied, not replaced, by clear.
   */
  public Seibun[] seibun=new Seibun[3];
  
  
  public Calendar startCalendar;
  public int lengthInSec;
  
  /**
   * These counters, not the Vector sizes, bound every search and initialization loop, so elements
   * must be added through addStInfo, addChInfo and addWinCh.
   */
  public int noStation;
  public int noChannel;
  public int noData;
  public File systemDir;
  public File systemEtcDir;
  public File systemTrgDir;

  public String arvFileName;
  
  /**
   * Index of the last successful search in the corresponding Vector, or -1 after a miss.
   */
  public int currentWinCh;
  public int currentChInfo;
  public int currentStInfo;
  
  
  public EarthModel earthModel=new EarthModel();
  public DebugFrame debugFrame1;

  
  public boolean changePhase;

  public int maxTraceInPasteUp;

  public int repaintInterval;

  public double atov_ratio;

  public String displayComp;


  public double reduceRate=-1;
  public int maxDistance=-1;
      
  public static int Enum_Component_NULL=-1;
  public static int Enum_Component_UD=0;
  public static int Enum_Component_NS=1;
  public static int Enum_Component_EW=2;


  
  public DataRoot(){
   
    for ( int i=0; i< 3; i++ ) seibun[i]=new Seibun();
    
  }
  
  /**
   * Also marks earthquake info unavailable, so the next initializeData skips distances until
   * eqInfo is filled again.
   */
  public void clear(){
    noData=0;
    noChannel=0;
    noStation=0;
    
    stInfo.clear();
    chInfo.clear();
    win.clear();
    
    for( int i=0; i<3; i++ ) seibun[i].clear();
    
    currentStInfo=0;
    currentChInfo=0;
    currentWinCh=0;
    
    eqInfo.available=false;
  }

  public void setDebug( DebugFrame frame){
    debugFrame1=frame;
  }

  public void setSystemDir(String dirname){
    systemDir=new File(dirname);
  }
  
 
  /**
   * The first station whose equals(name) is true wins; a later duplicate is never returned.
   */
  public StInfo searchStation(String name){
    StInfo tmpSt=null;
    int i=0;
    for( i=0; i<noStation; i++ ){
      tmpSt=(StInfo)stInfo.elementAt(i);
      if ( tmpSt.equals(name)) break;
    }
    if( i<noStation){
      currentStInfo=i;
      return tmpSt;
    }else{
      currentStInfo=-1;
      return null;
    }
  }
  
  /**
   * Both searchChannel overloads scan like searchStation, matching by code here and by the joined
   * name below, and set currentChInfo.
   */
  public ChInfo searchChannel(int code){
    ChInfo tmpCh=null;
    int i=0;
    for( i=0; i<noChannel; i++){
      tmpCh=(ChInfo)chInfo.elementAt(i);
      if ( tmpCh.equals(code)) break;
    }
    if( i<noChannel){
      currentChInfo=i;
      return tmpCh;
    }else{
      currentChInfo=-1;
      return null;
    }
  }

  public ChInfo searchChannel(String name){
    ChInfo tmpCh=null;
    int i=0;
    for( i=0; i<noChannel; i++){
      tmpCh=(ChInfo)chInfo.elementAt(i);
      if ( tmpCh.equals(name)) break;
    }
    if( i<noChannel){
      currentChInfo=i;
      return tmpCh;
    }else{
      currentChInfo=-1;
      return null;
    }
  }

  public void addWinCh(WinCh tmpwin){
    win.addElement(tmpwin);
    noData ++;
  }
  public void addStInfo(StInfo tmpSt){
    // -1 marks the distance as not yet computed; calculateDistance replaces it when coordinates
    // are usable.
    tmpSt.epDistance=-1.0;
    stInfo.addElement(tmpSt);
    noStation++; 
  }
  public void addChInfo(ChInfo tmpCh){
    chInfo.addElement(tmpCh);
    noChannel++; 
  }
  
  /**
   * The three searchWinCh overloads match by code, by name, or by station and component together,
   * and set currentWinCh.
   */
  public WinCh searchWinCh( int code ){
    WinCh tmpWin=null;
    int i=0;
    for(i=0;i<noData;i++ ){
      tmpWin=(WinCh)win.elementAt(i);
      if ( tmpWin.equals( code ) ) break;
    }
    if ( i<noData ){
      currentWinCh=i;
      return tmpWin;
    }else{
      currentWinCh=-1;
      return null;
    }
  }
  public WinCh searchWinCh( String name ){
    WinCh tmpWin=null;
    int i=0;
    for(i=0;i<noData;i++ ){
      tmpWin=(WinCh)win.elementAt(i);
      if ( tmpWin.equals( name ) ) break;
    }
    if ( i<noData ){
      currentWinCh=i;
      return tmpWin;
    }else{
      currentWinCh=-1;
      return null;
    }
  }
  public WinCh searchWinCh( String st, String comp ){
    WinCh tmpWin=null;
    int i=0;
    for(i=0;i<noData;i++ ){
      tmpWin=(WinCh)win.elementAt(i);
      if ( tmpWin.isStation(st) && tmpWin.isComponent(comp) ) break;
    }
    if ( i<noData ){
      currentWinCh=i;
      return tmpWin;
    }else{
      currentWinCh=-1;
      return null;
    }
  }

  //component is chosen by the first letter: U/Z/V, N/Y, E/X
  public int getComponentInt(String compo){
    // The prefixes are single distinct letters, so at most one test matches; a lowercase or empty
    // name gives Enum_Component_NULL. For example "EW" gives 2 and "H" gives -1.
    int icompo=Enum_Component_NULL;
    if( compo.startsWith("U") || compo.startsWith("Z") || compo.startsWith("V") ) icompo=Enum_Component_UD;
    if(compo.startsWith("N") || compo.startsWith("Y")) icompo=Enum_Component_NS;
    if(compo.startsWith("E") || compo.startsWith("X")) icompo=Enum_Component_EW;
    return icompo;
  }  
  
  public void initializeData(JTextArea infoArea){

    // Buckets are emptied first so re-running initialization does not file the same traces twice.
    for( int j=0; j<3; j++) seibun[j].clear();
    
    int nf=0;
    infoArea.append("  No Data="+noData+"\n");
    for( int i=0; i<noData; i++ ){
      // Progress mark: one dot per 50 traces, at i = 49, 99 and so on.
      if ((i%50)==49) infoArea.append(".");
      WinCh winCh=(WinCh)win.elementAt(i);
      winCh.setDebug(debugFrame1);
      ChInfo chTmp=searchChannel(  winCh.getChannelCode() );
      if ( chTmp != null ){
        debugFrame1.append(4,"Initialize i="+i+"\n");
        winCh.setName( chTmp.stName, chTmp.component);
        winCh.setVelPerLsb(chTmp.kinePerLsb);
        winCh.setGroup(chTmp.getGroup());
        winCh.normalize();
        winCh.tmpAmp=-1;
        // udName holds the trace name and udComponent its index in win, so bucket position i maps
        // back to a trace.
        int j=getComponentInt(chTmp.component);
        if( j >= 0 ){
          seibun[j].udName.add(new String(winCh.name));
          seibun[j].udComponent.add(new Integer(i));
          seibun[j].noUD++;
        }else{
          debugFrame1.append(3,"i="+i+", name=["+winCh.name+"]  illeagal component name\n");
        }
      } else {
        // Unmatched traces get placeholder names, are counted for the warning below, and join no
        // bucket.
        nf ++ ;
        winCh.setName("***", "**");

        debugFrame1.append(2,""+i+","+Integer.toHexString(winCh.getChannelCode())+"が見つかりません\n");
      }
    }
    
    if(nf > 0){
      JOptionPane.showMessageDialog(null, " "+nf+"個のチャンネルデータが不明です\n"
                    +"不明チャンネルを確認するには，デバッグレベルを1以上に設定して\n"
                    +"再度ファイルを読んでください","注意！",JOptionPane.WARNING_MESSAGE);

    }
    
    // Every ordering array starts as the identity 0..noUD-1 with zero distances; without an
    // earthquake, distOrder stays in bucket order.
    for( int j=0; j<3; j++){
      seibun[j].maxDistance=0.0;
      seibun[j].epDistance=new double[seibun[j].noUD];
      seibun[j].distOrder=new int[seibun[j].noUD];
      seibun[j].nameOrder=new int[seibun[j].noUD];
      seibun[j].codeOrder=new int[seibun[j].noUD];      
      for( int i=0; i<seibun[j].noUD; i++){
        seibun[j].epDistance[i]=0.0;
        seibun[j].distOrder[i]=i;
        seibun[j].nameOrder[i]=i;
        seibun[j].codeOrder[i]=i;
      } 
    }

    if ( eqInfo.available ) {
      calculateDistance(infoArea);
    }
    // Name and code orderings are rebuilt every time, whether or not distances were computed.
    compareOrder(infoArea);
  
    if ( debugFrame1.isLevelHeigher(5) ) debug();
    
  }

  //Calculate distance from hypocentre
  public void calculateDistance(JTextArea infoArea){ 
    infoArea.append("\ncalculate Distance");
        
    // Without stations the buckets keep their zero distances.
    if ( noStation<= 0 ) return;
    // Every distance is reset to -1 first, so the epDistance < 0 test below always passes and each
    // station with coordinates is recomputed.
    for(int k=0; k<noStation; k++ ) ((StInfo)stInfo.elementAt(k)).epDistance=-1.0;
    if ( eqInfo.available ) {
      for( int i=0; i<noStation; i++){
        StInfo st=(StInfo)stInfo.elementAt(i);
        // Any latitude or longitude below 0.1, negative values included, counts as missing and the
        // distance stays -1.
        if ( st.latitude < 0.1 || st.longitude < 0.1){
          st.epDistance=-1.0; 
        }else{
          if ( st.epDistance < 0 )
            st.epDistance=earthModel.delta(st.latitude,st.longitude,eqInfo.latitude,eqInfo.longitude);
        }
      }
    
      for (int k=0 ;k<3; k++){
        infoArea.append("*");
        for( int i=0; i<seibun[k].noUD; i++){
          int j=((Integer)(seibun[k].udComponent.elementAt(i))).intValue();
          WinCh tmpWin=(WinCh)win.elementAt(j);
          // The station is found by the trace's station name; this search overwrites
          // currentStInfo.
          StInfo st=searchStation(tmpWin.getStName());
          seibun[k].epDistance[i]=st.epDistance;
          // maxDistance starts at 0, so a bucket holding only -1 distances keeps 0.
          if( st.epDistance > seibun[k].maxDistance ) seibun[k].maxDistance=st.epDistance;
        }
        //reduction of non ascending order
        for( int i=0; i<seibun[k].noUD-1; i++ ){
          int id1=seibun[k].distOrder[i];
          int id2=seibun[k].distOrder[i+1];
          // Insertion sort of distOrder by ascending epDistance: an out-of-order pair is swapped,
          // then the smaller entry moves left while strictly smaller than its predecessor, so
          // equal distances keep their order. Distances 5, 3, 1 give 0,1,2 then 1,0,2 then 1,2,0
          // then 2,1,0; -1 distances sort first.
          if( seibun[k].epDistance[id1]> seibun[k].epDistance[id2]){
            seibun[k].distOrder[i]=id2;
            seibun[k].distOrder[i+1]=id1;
            for( int p=i; p >0; p--){
              id1=id2;
              id2=seibun[k].distOrder[p-1];
              if( seibun[k].epDistance[id1]<seibun[k].epDistance[id2] ){
                seibun[k].distOrder[p]=id2;
                seibun[k].distOrder[p-1]=id1;
                // id2 is set to the moved entry so the next step compares it again, as id1, with
                // the entry to its left.
                id2=id1;
              }else{
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Sorts nameOrder by station name with String.compareTo and codeOrder by channel code, with the
   * same insertion sort as distOrder, reading each key through udComponent into win. The leftward
   * pass stops only when the moved entry is strictly greater than its left neighbour, so ties keep
   * moving left: names B, A, A for traces 0, 1, 2 end as order 2, 1, 0.
   */
  void compareOrder(JTextArea infoArea){
    infoArea.append("\nOrder by Name");
    for (int k=0 ;k<3; k++){
      infoArea.append("*");
      for( int i=0; i<seibun[k].noUD-1 ; i++ ){
        int idx1=seibun[k].nameOrder[i];
        int j=((Integer)(seibun[k].udComponent.elementAt(idx1))).intValue();
        WinCh tmpWin=(WinCh)win.elementAt(j);
        String stName1=tmpWin.getStName();
        int idx2=seibun[k].nameOrder[i+1];
        j=((Integer)(seibun[k].udComponent.elementAt(idx2))).intValue();
        tmpWin=(WinCh)win.elementAt(j);
        String stName2=tmpWin.getStName(); 
        if( stName1.compareTo(stName2) > 0 ){
          seibun[k].nameOrder[i]=idx2; 
          seibun[k].nameOrder[i+1]=idx1; 
          for( int p=i; p>0; p-- ){
            idx1=seibun[k].nameOrder[p]; 
            j=((Integer)(seibun[k].udComponent.elementAt(idx1))).intValue();
            tmpWin=(WinCh)win.elementAt(j);
            stName1=tmpWin.getStName(); 
            idx2=seibun[k].nameOrder[p-1];
            j=((Integer)(seibun[k].udComponent.elementAt(idx2))).intValue();
            tmpWin=(WinCh)win.elementAt(j);
            stName2=tmpWin.getStName();
            if( stName1.compareTo(stName2) > 0 ) break;
            seibun[k].nameOrder[p]=idx2; 
            seibun[k].nameOrder[p-1]=idx1; 
          }
        }
      }
    }
    infoArea.append("\nOrder by Code");
    for (int k=0 ;k<3; k++){
      infoArea.append("*");
      for( int i=0; i<seibun[k].noUD-1 ; i++ ){
        int idx1=seibun[k].codeOrder[i];
        int j=((Integer)(seibun[k].udComponent.elementAt(idx1))).intValue();
        WinCh tmpWin=(WinCh)win.elementAt(j);
        int code1=tmpWin.getChannelCode();
        int idx2=seibun[k].codeOrder[i+1];
        j=((Integer)(seibun[k].udComponent.elementAt(idx2))).intValue();
        tmpWin=(WinCh)win.elementAt(j);
        int code2=tmpWin.getChannelCode(); 
        if( code1 > code2 ){
          seibun[k].codeOrder[i]=idx2; 
          seibun[k].codeOrder[i+1]=idx1; 
          for( int p=i; p>0; p-- ){
            idx1=seibun[k].codeOrder[p]; 
            j=((Integer)(seibun[k].udComponent.elementAt(idx1))).intValue();
            tmpWin=(WinCh)win.elementAt(j);
            code1=tmpWin.getChannelCode();
            idx2=seibun[k].codeOrder[p-1];
            j=((Integer)(seibun[k].udComponent.elementAt(idx2))).intValue();
            tmpWin=(WinCh)win.elementAt(j);
            code2=tmpWin.getChannelCode();
            if( code1 > code2 ) break;
            seibun[k].codeOrder[p]=idx2; 
            seibun[k].codeOrder[p-1]=idx1; 
          }
        }
      }
    }
  }
  
  /**
   * Writes through append(String) regardless of level; initializeData calls it only at level 5 and
   * above.
   */
  public void debug(){
   debugFrame1.append("dataRoot:\n");
   debugFrame1.append("noData = "+noData+", noCh = "+noChannel+
                      ", noUD = "+seibun[0].noUD+","+seibun[1].noUD+","+seibun[2].noUD+"\n");
   for(int i=0; i<noData;i++ )
   	debugFrame1.append("   winch "+i+" "+Integer.toHexString(((WinCh)win.elementAt(i)).getChannelCode())+" "+((WinCh)win.elementAt(i)).getStName()+" "+((WinCh)win.elementAt(i)).getComponent()+" "+((WinCh)win.elementAt(i)).getName()+"\n");
   for(int i=0; i<noChannel;i++ )
   	debugFrame1.append("   chinfo "+i+" "+Integer.toHexString(((ChInfo)chInfo.elementAt(i)).chCode)+" "+((ChInfo)chInfo.elementAt(i)).stName+" "+((ChInfo)chInfo.elementAt(i)).component+" "+((ChInfo)chInfo.elementAt(i)).channelName+"\n");
   for(int k=0; k<3; k++)
     for(int i=0; i<seibun[k].noUD;i++ )
   	  debugFrame1.append("   udName "+i+" "+((Integer)(seibun[k].udComponent.elementAt(i))).intValue()+" "+((String)(seibun[k].udName.elementAt(i)))+"\n");

   for(int i=0; i<noStation;i++ )
   	debugFrame1.append("   stInfo "+i+" "+((StInfo)stInfo.elementAt(i)).stName+" "+((StInfo)stInfo.elementAt(i)).latitude+" "+((StInfo)stInfo.elementAt(i)).longitude+"\n");

    
  }


}
