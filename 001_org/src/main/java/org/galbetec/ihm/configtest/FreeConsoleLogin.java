/*
 * Logs in to a remote web login page by sending the identifier and password as URL-encoded query
 * parameters, then pulls two session tokens, id and idt, out of the returned HTML. One shared
 * instance keeps the tokens, so login must succeed before addLoginParams adds anything, and
 * isIdentified reports whether both tokens are present.
 */
package org.galbetec.ihm.configtest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galbetec.util.StreamUtils;
import org.galbetec.util.WebUtil;

public class FreeConsoleLogin {

  static FreeConsoleLogin instance = new FreeConsoleLogin();
  public static FreeConsoleLogin shareInstance() { return instance; }
  
  final String LOGINURL="https://subscribes.free.fr/login/login.pl";
  
  String id=null;
  String idt=null;
  
  public boolean login(String ident,String passwd) throws IOException {
    String url=LOGINURL;
    // Tokens are cleared first so that a failed attempt leaves the instance unidentified instead
    // of keeping an earlier session.
    id=null;
    idt=null;
    HttpURLConnection httpConn=(HttpURLConnection)new URL(url+"?login="+URLEncoder.encode(ident,"UTF-8")+"&pass="+URLEncoder.encode(passwd,"UTF-8")).openConnection();
    httpConn.connect();
    ByteArrayOutputStream bout=new ByteArrayOutputStream();
    StreamUtils.copy(httpConn.getInputStream(),bout);
    String page=new String(bout.toByteArray());
    // Reads the text after ?id= and &idt= up to a closing quote and >; for a line holding
    // ...?id=42&idt=ab"> this gives id 42 and idt ab.
    Pattern pattern=Pattern.compile(".*\\?id=(.*)&idt=(.*)\">.*");
    Matcher m=pattern.matcher(page);
    if (m.find()) {
      id=m.group(1);
      idt=m.group(2);
    }  
    if (id!=null && idt!=null) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean isIdentified() {
    if (id!=null && idt!=null) {
      return true;
    } else {
      return false;
    }
  }
  
  public String addLoginParams(String url) {
    if (id!=null && idt!=null) {
      url=WebUtil.addParam(url,"id="+id);
      url=WebUtil.addParam(url,"idt="+idt);
    }
    return url;
  }
}
