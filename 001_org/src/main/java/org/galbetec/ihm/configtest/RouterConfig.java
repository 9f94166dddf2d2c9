/*
 * Holds a router's settings as fields plus three lists of rows, reads them from an HTML
 * configuration page and writes them back as one GET request. load fetches the page with the
 * session tokens from FreeConsoleLogin.addLoginParams and hands it to parsePage, which walks the
 * input tags, reads their attributes with parseHTMLTag and reads the selected protocol with
 * getProtocol. save turns the same fields and lists into numbered query parameters. Without a
 * successful login first, both requests go out without tokens.
 */
package org.galbetec.ihm.configtest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.tsbrowser.URLContent;

public class RouterConfig {

  /**
   * Already carries a query string, so every parameter added later starts with &.
   */
  final String ROUTERURL="https://adsls.free.fr/admin/fbxcfg/fbxcfg.pl?tpl=router";
  
  /**
   * Defaults hold until parsePage or a setter replaces them; save sends the int fields as plain
   * decimal text.
   */
  boolean activated=false;
  boolean DHCPActivated=false;
  int lanPrefix=0;
  int freeboxIp4=254;
  int startdDHCPIp4=10;
  int endDHCPIp4=20;
  int DMZIp4=0;
  int freeplayerIp4=0;
  boolean pingResponse=false;
  boolean WOLActivated=false;
      
  /**
   * One single-port forwarding row; protocol defaults to "tcp", and save only tells "udp" apart
   * from everything else.
   */
  public class PortRedirect {
    int srcPort=0;
    String protocol="tcp";
    int destIp4=0;
    int destPort=0;
    public String toString() {
      String text="Port: "+getSrcPort()+" Protocole: "+getProtocol()+" Destination: "+getDestIp4()+" Port: "+getDestPort();
      return text;
    }
    public int getSrcPort() { return srcPort; }
    public void setSrcPort(int srcPort) { this.srcPort = srcPort; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public int getDestIp4() { return destIp4; }
    public void setDestIp4(int destIp4) { this.destIp4 = destIp4; }
    public int getDestPort() { return destPort; }
    public void setDestPort(int destPort) { this.destPort = destPort; }
  }
  /**
   * A port-range forwarding row; endSrcPort is read from and written to the mredir_dest_port_
   * field, and the row has no separate destination port.
   */
  public class MultiPortRedirect {
    int startSrcPort=0;
    int endSrcPort=0;
    String protocol="tcp";
    int destIp4=0;
    public String toString() {
      String text="Start Port: "+getStartSrcPort()+" End Port:"+getEndSrcPort()+" Protocole: "+getProtocol()+" Destination: "+getDestIp4();
      return text;
    }
    public int getStartSrcPort() { return startSrcPort; }
    public void setStartSrcPort(int startSrcPort) { this.startSrcPort = startSrcPort; }
    public int getEndSrcPort() { return endSrcPort; }
    public void setEndSrcPort(int endSrcPort) { this.endSrcPort = endSrcPort; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public int getDestIp4() { return destIp4; }
    public void setDestIp4(int destIp4) { this.destIp4 = destIp4; }
  }
  public class PermanentLeases {
    int ip4=0;
    String macAddress="";
    public String toString() {
      String text="IP: "+getIp4()+" MAC Address: "+getMacAddress();
      return text;
    }
    public int getIp4() { return ip4; }
    public void setIp4(int ip4) { this.ip4 = ip4; }
    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
  }
  
  /**
   * The getters return these lists themselves, so callers add or remove rows directly; parsePage
   * appends without clearing, so parsing into an instance that already has rows adds to them.
   */
  ArrayList<PortRedirect> portRedirect=new ArrayList<PortRedirect>();
  public ArrayList<PortRedirect> getPortRedirect() { return portRedirect; }
  ArrayList<MultiPortRedirect> multiPortRedirect=new ArrayList<MultiPortRedirect>();
  public ArrayList<MultiPortRedirect> getMultiPortRedirect() { return multiPortRedirect; }
  ArrayList<PermanentLeases>  permanentLeases=new ArrayList<PermanentLeases>();
  public ArrayList<PermanentLeases> getPermanentLeases() { return permanentLeases; }
  
  /**
   * Prints the scalar settings one per line, then each list under its own heading with one row per
   * line and a blank line between sections.
   */
  public String toString() {
    String text = "";
    text += "Activated: "+isActivated()+"\n";
    text += "Lan Prefix: "+getLanPrefix()+"\n";
    text += "IP FreeBox: "+getFreeboxIp4()+"\n";
    text += "DHCP Activated: "+isDHCPActivated()+"\n";
    text += "Start DHCP: "+getStartdDHCPIp4()+"\n";
    text += "End DHCP: "+getEndDHCPIp4()+"\n";
    text += "IP DMZ: "+getDMZIp4()+"\n";
    text += "IP FreePlayer: "+getFreeplayerIp4()+"\n";
    text += "Ping Response Activated: "+isPingResponse()+"\n";
    text += "WOL Activated: "+isWOLActivated()+"\n";
    text += "\n";
    text += "Port redirect\n";
    for (PortRedirect pr : portRedirect) {
      text += pr.toString()+"\n";
    }
    text += "\n";
    text += "Multi Port redirect\n";
    for (MultiPortRedirect pr : multiPortRedirect) {
      text += pr.toString()+"\n";
    }
    text += "\n";
    text += "Permanent Leases\n";
    for (PermanentLeases pr : permanentLeases) {
      text += pr.toString()+"\n";
    }
    
    return text;
  }
  
  public boolean isActivated() { return activated; }
  public void setActivated(boolean activated) { this.activated = activated; }
  public boolean isDHCPActivated() { return DHCPActivated; }
  public void setDHCPActivated(boolean activated) { DHCPActivated = activated; }
  public int getLanPrefix() { return lanPrefix; }
  public void setLanPrefix(int lanPrefix) { this.lanPrefix = lanPrefix; }
  public int getFreeboxIp4() { return freeboxIp4; }
  public void setFreeboxIp4(int freeboxIp4) { this.freeboxIp4 = freeboxIp4; }
  public int getStartdDHCPIp4() { return startdDHCPIp4; }
  public void setStartdDHCPIp4(int startdDHCPIp4) { this.startdDHCPIp4 = startdDHCPIp4; }
  public int getEndDHCPIp4() { return endDHCPIp4; }
  public void setEndDHCPIp4(int endDHCPIp4) { this.endDHCPIp4 = endDHCPIp4; }
  public int getDMZIp4() { return DMZIp4; }
  public void setDMZIp4(int ip4) { DMZIp4 = ip4; }
  public int getFreeplayerIp4() { return freeplayerIp4; }
  public void setFreeplayerIp4(int freeplayerIp4) { this.freeplayerIp4 = freeplayerIp4; }
  public boolean isPingResponse() { return pingResponse; }
  public void setPingResponse(boolean pingResponse) { this.pingResponse = pingResponse; }
  public boolean isWOLActivated() { return WOLActivated; }
  public void setWOLActivated(boolean activated) { WOLActivated = activated; }
  
  /**
   * Puts the whole configuration into one URL and requests it: the tokens first, then each
   * setting, then every row of the three lists. Each list's index restarts at 0, so two port
   * redirects and one lease give redir_port_0, redir_port_1 and lease_ip_0.
   */
  public void save(FreeConsoleLogin login) throws IOException {
     String url=ROUTERURL; 
     url=login.addLoginParams(url);
     url+="&router_active="+(isActivated() ? "1" : "0");
     url+="&lan_pfx="+getLanPrefix();
     url+="&lan_pfx_copy="+getLanPrefix();
     url+="&lan_ip="+getFreeboxIp4();
     url+="&dhcp_active="+(isDHCPActivated() ? "1" : "0");
     url+="&dhcp_start="+getStartdDHCPIp4();
     url+="&dhcp_end="+getEndDHCPIp4();
     url+="&dmz_host="+getDMZIp4();
     url+="&freeplayer="+getFreeplayerIp4();
     url+="&answer_ping="+(isPingResponse() ? "1" : "0");
     url+="&proxy_wol="+(isWOLActivated() ? "1" : "0");
     int i=0;
     for (PortRedirect pr : portRedirect) {
       url+="&redir_port_"+i+"="+pr.getSrcPort();
       // The comparison is exact and case-sensitive: "udp" gives 1, while "tcp", "UDP" or any
       // other text gives 2.
       url+="&redir_proto_"+i+"="+(pr.getProtocol().equals("udp") ? 1 : 2);
       url+="&redir_dest_"+i+"="+pr.getDestIp4();
       url+="&redir_dest_port_"+i+"="+pr.getDestPort();
       i++;
     }
     i=0;
     for (MultiPortRedirect mpr : multiPortRedirect) {
       url+="&mredir_port_"+i+"="+mpr.getStartSrcPort();
       // The range end goes out under mredir_dest_port_, the same name parsePage reads it from.
       url+="&mredir_dest_port_"+i+"="+mpr.getEndSrcPort();
       url+="&mredir_proto_"+i+"="+(mpr.getProtocol().equals("udp") ? 1 : 2);
       url+="&mredir_dest_"+i+"="+mpr.getDestIp4();
       i++;
     }
     i=0;
     for (PermanentLeases pl : permanentLeases) {
       url+="&lease_ip_"+i+"="+pl.getIp4();
       url+="&lease_mac_"+i+"="+pl.getMacAddress();
       i++;
     }
     // After all rows, adds the action field and a bare Envoyer parameter with no value.
     url+="&action=update&Envoyer";
     URLContent conn=new URLContent(url);
     conn.connect();
     // The response is read in full but not inspected, so save returns nothing about whether the
     // update was accepted.
     conn.read();
  }
  
  /**
   * Any IOException while fetching propagates before parsePage runs, so no field changes in that
   * case.
   */
  public void load(FreeConsoleLogin login) throws IOException {
    String url=login.addLoginParams(ROUTERURL);
    URLContent conn=new URLContent(url);
    conn.connect();
    conn.read();
    String page=conn.getStringContents();
    parsePage(page);
  }
  
  /**
   * Because .* is greedy and stops at line breaks, each match runs from an <input to the last > on
   * its line, so the parsing relies on one input tag per line. Inputs without a name attribute are
   * skipped.
   */
  public void parsePage(String page) throws IOException {
    Pattern pattern=Pattern.compile("<input.*>");
    Matcher m=pattern.matcher(page);
    while (m.find()) {
      String tag=m.group(0);
      Hashtable<String,String> values=parseHTMLTag(tag);
      String name=values.get("name");
      if (name==null) {
        continue;
      }
      String value=values.get("value");
      // Checked state counts only for checkbox or radio inputs whose text contains "checked";
      // unchecked radios are skipped and a checked radio whose value is "0" counts as off.
      if ("radio".equals(values.get("type")) && !tag.contains("checked")) {
        continue;
      }
      // For a yes/no radio pair named answer_ping, the unchecked one was skipped above; if the
      // checked one has value 1 the flag becomes true, and if it has value 0 it becomes false.
      boolean isChecked=(("checkbox".equals(values.get("type")) || "radio".equals(values.get("type"))) && tag.contains("checked"))
          && !("radio".equals(values.get("type")) && "0".equals(value));
      if (name.equals("router_active")) {
        setActivated(isChecked);
      } else if (name.equals("dhcp_active")) {
        setDHCPActivated(isChecked);
      } else if (name.equals("lan_pfx")) {
        // Numeric fields go through Integer.parseInt, so a missing or non-numeric value throws
        // NumberFormatException and stops parsing midway, with earlier fields already set.
        setLanPrefix(Integer.parseInt(value));
      } else if (name.equals("lan_ip")) {
        setFreeboxIp4(Integer.parseInt(value));
      } else if (name.equals("dhcp_start")) {
        setStartdDHCPIp4(Integer.parseInt(value));
      } else if (name.equals("dhcp_end")) {
        setEndDHCPIp4(Integer.parseInt(value));
      } else if (name.equals("dmz_host")) {
        setDMZIp4(Integer.parseInt(value));
      } else if (name.equals("freeplayer")) {
        setFreeplayerIp4(Integer.parseInt(value));
      } else if (name.equals("answer_ping")) {
        setPingResponse(isChecked);
      } else if (name.equals("proxy_wol")) {
        setWOLActivated(isChecked);
      } else if (name.startsWith("redir_port_") && !name.endsWith("_new")) {
        PortRedirect pr=new PortRedirect();
        pr.setSrcPort(Integer.parseInt(value));
        portRedirect.add(pr);
        // Takes the first selected option between this tag's end and the next </select>; when none
        // is selected, the row keeps "tcp".
        String protocol=getProtocol(page,m.end());
        if (protocol!=null) {
          pr.setProtocol(protocol);
        }
      } else if (name.startsWith("redir_dest_port_") && !name.endsWith("_new")) {
        PortRedirect pr=portRedirect.get(portRedirect.size()-1);
        pr.setDestPort(Integer.parseInt(value));
      } else if (name.startsWith("redir_dest_") && !name.endsWith("_new")) {
        PortRedirect pr=portRedirect.get(portRedirect.size()-1);
        pr.setDestIp4(Integer.parseInt(value));
      } else if (name.startsWith("mredir_port_") && !name.endsWith("_new")) {
        MultiPortRedirect mpr=new MultiPortRedirect();
        mpr.setStartSrcPort(Integer.parseInt(value));
        multiPortRedirect.add(mpr);
        String protocol=getProtocol(page,m.end());
        if (protocol!=null) {
          mpr.setProtocol(protocol);
        }
      } else if (name.startsWith("mredir_dest_port_") && !name.endsWith("_new")) {
        MultiPortRedirect mpr=multiPortRedirect.get(multiPortRedirect.size()-1);
        mpr.setEndSrcPort(Integer.parseInt(value));
      } else if (name.startsWith("mredir_dest_") && !name.endsWith("_new")) {
        MultiPortRedirect mpr=multiPortRedirect.get(multiPortRedirect.size()-1);
        mpr.setDestIp4(Integer.parseInt(value));
      } else if (name.startsWith("lease_ip_") && !name.endsWith("_new")) {
        PermanentLeases pl=new PermanentLeases();
        pl.setIp4(Integer.parseInt(value));
        permanentLeases.add(pl);
      } else if (name.startsWith("lease_mac_") && !name.endsWith("_new")) { 
        PermanentLeases pl=permanentLeases.get(permanentLeases.size()-1);
        pl.setMacAddress(value);
      }
    }
  }
  
  /**
   * Cuts the page from startIndex to the next </select> and returns the trimmed text of an option
   * marked selected, or null if there is none. For <option value="2" selected>tcp</option> it
   * returns tcp. If no </select> follows, indexOf gives -1 and substring throws
   * StringIndexOutOfBoundsException.
   */
  String getProtocol(String page,int startIndex) {
    String section=page.substring(startIndex);
    section=section.substring(0,section.indexOf("</select>"));
    Pattern rx=Pattern.compile(".*<option .* selected.*>(.*)</option>.*");
    Matcher selectedMatcher=rx.matcher(section);
    if (selectedMatcher.find()) {
      String protocol=selectedMatcher.group(1).trim();
      return protocol;
    } else {
      return null;
    }
  }
  
  /**
   * Collects quoted attributes into a table, trimmed, with a later duplicate replacing an earlier
   * one; for <input type="text" name="lan_ip" value="254"> it yields type, name and value. Values
   * cannot contain quotes or the | character, and unquoted or bare attributes such as checked are
   * not captured, which is why parsePage tests the raw tag text.
   */
  Hashtable<String,String> parseHTMLTag(String tag) {
    Hashtable<String,String> values=new Hashtable<String,String>();
    Pattern pattern=Pattern.compile("((\\w+)=(?:\\\"|')(([^\"|']+))(?:\\\"|'))+");
    Matcher m=pattern.matcher(tag);
    while (m.find()) {
      values.put(m.group(2).trim(),m.group(3).trim());
    }
    if (Pattern.compile("\\bselected\\b").matcher(tag).find()) {
      values.put("#Selected","1");
    }
    // The tag name runs from after < to the first space, so a tag with no space makes indexOf
    // return -1 and substring throw.
    String tagName=tag.substring(1,tag.indexOf(' '));
    Pattern contentPattern=Pattern.compile("(<"+tagName+".*>(.*)</"+tagName+">)");
    Matcher contentMatcher=contentPattern.matcher(tag);
    if (contentMatcher.find()) {
      values.put("#Content",contentMatcher.group(2).trim());
    }
    return values;
  }
  
  /**
   * Appends at the end; save numbers rows by list position, so this row gets the next free index.
   */
  public void addPortRedirect(int srcPort,String protocol,int destIp4,int destPort) {
    PortRedirect pr=new PortRedirect();
    pr.srcPort=srcPort;
    pr.protocol=protocol;
    pr.destIp4=destIp4;
    pr.destPort=destPort;
    getPortRedirect().add(pr);
  }
  
  public void addPermanentLeases(int ip4,String macAddress) {
    PermanentLeases pl=new PermanentLeases();
    pl.ip4=ip4;
    pl.macAddress=macAddress;
    getPermanentLeases().add(pl);
  }
  
}
