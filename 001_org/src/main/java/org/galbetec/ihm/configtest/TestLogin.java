/*
 * Runs one standalone login against the same login page and prints diagnostics: any id and idt
 * found in the body, the full page, the response code and the response headers. Unlike
 * FreeConsoleLogin, its result comes from id and idt read out of the Location header, not from the
 * page body. main calls it once with fixed arguments.
 */
package org.galbetec.ihm.configtest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class TestLogin {

  final static String LOGINURL="https://subscribes.free.fr/login/login.pl";
  
  public static boolean login(String ident,String passwd) throws IOException {
    String url=LOGINURL;
    // The cast to HttpsURLConnection holds because LOGINURL uses https.
    HttpsURLConnection httpConn=(HttpsURLConnection)new URL(url+"?login="+URLEncoder.encode(ident,"UTF-8")+"&pass="+URLEncoder.encode(passwd,"UTF-8")).openConnection();

    httpConn.connect();
    ByteArrayOutputStream bout=new ByteArrayOutputStream();
    StreamUtils.copy(httpConn.getInputStream(),bout);
    String page=new String(bout.toByteArray());
    Pattern pattern=Pattern.compile(".*\\?id=(.*)&idt=(.*)\">.*");
    Matcher m=pattern.matcher(page);
    if (m.find()) {
      System.out.println(m.group(1));
      System.out.println(m.group(2));
    }
    
    System.out.println(new String(bout.toByteArray()));
    System.out.println(httpConn.getResponseCode());
    // Probes header indexes 0 to 49; for each index that has a key, it prints the key followed by
    // the value of the Location header.
    for (int i=0;i<50;i++) {
      String key=httpConn.getHeaderFieldKey(i);
      if (key!=null) {
        System.out.print(key+":");
        System.out.println(httpConn.getHeaderField("Location"));
      }
    }
    
    String location=httpConn.getHeaderField("Location");
    String id="";
    String idt="";
    if (location!=null) {
      id=WebUtil.getParam(location,"id",null);
      idt=WebUtil.getParam(location,"idt",null);
    }  
    if (id!=null && idt!=null) {
      return true;
    } else {
      return false;
    }
  }
  
  
  
  public static void main(String[] args) throws Exception {
    login("0100000000","PASSWORD");
  }

}
