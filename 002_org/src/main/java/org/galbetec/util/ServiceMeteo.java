/*
 * Downloads a weather page for a numeric department and cuts it down to a smaller HTML table using
 * fixed text markers. Any failure, such as a missing marker making substring throw, returns "".
 */
package org.galbetec.util;

public class ServiceMeteo {
	
	
	public String parseMeteoLocale(int dept){
		try{
			// Stays "" when the download returns null.
			String meteocontents="";
			String meteoContents=IOUtil.loadURLPage("http://meteo-pages.example/meteo/region.pl?dept="+dept);
			if(meteoContents!=null){

				int index1=meteoContents.indexOf("<!-- #BeginEditable \"INSIDE\" --> <br>");
				int index2= meteoContents.indexOf("<!-- #EndEditable --><br>");
				// The cut starts at the marker itself. If either marker is absent, indexOf gives
				// -1, substring throws, and the method returns "".
				meteoContents = meteoContents.substring(index1, index2);

				meteoContents=StringUtil.regexReplace(meteoContents,"\r\n|\n|\r","");
				
				// Strips colour attributes written with or without a "#", then the "plus" links,
				// so the page's own styling does not carry over.
				meteoContents=StringUtil.regexReplace(meteoContents,"bgcolor=\"#[0-9A-F]+\"","");
				meteoContents=StringUtil.regexReplace(meteoContents,"bgcolor=\"[0-9A-F]+\"","");
				meteoContents=StringUtil.regexReplace(meteoContents,"color=\"#[0-9A-F]+\"","");
				meteoContents=StringUtil.regexReplace(meteoContents,"color=\"[0-9A-F]+\"","");
				meteoContents=StringUtil.regexReplace(meteoContents,"<br><a href=\"region.pl(.{20,60})plus</a><br>","");
				meteoContents=StringUtil.regexReplace(meteoContents,"<br><a href=\"region.pl(.{20,60})plus</a> <br>","");
				

				
				 index1=meteoContents.indexOf("<tr> <td  align=\"center\">");
				 // The search begins after today's block starts, so it finds the end of that same
				 // block.
				 index2= meteoContents.indexOf("</table></td><td  align=\"center\">",index1+20);
				String todaymeteoContents = meteoContents.substring(index1, index2);
				
				// Breaks are inserted before the humidity and visibility labels so each appears on
				// its own line.
				todaymeteoContents = StringUtil.regexReplace(todaymeteoContents,"Humidit","<br>Humidit");
				todaymeteoContents = StringUtil.regexReplace(todaymeteoContents,"Visibi","<br>Visibi");
				todaymeteoContents+="</table></td></tr>";
				//week content
				index1=index2+new String("</table></td>").length();
				index2= meteoContents.indexOf("</table><br><table",index1);
				String alldaysmeteoContents = meteoContents.substring(index1,index2);
				alldaysmeteoContents="<tr>"+alldaysmeteoContents;
				index1=meteoContents.indexOf("</font></b></td>");
				index2= meteoContents.indexOf("</td></tr>",index1);
				// The week header is the text between the first bold font cell and the end of its
				// row.
				String alldaysmeteoHeader = meteoContents.substring(index1+new String("</font></b></td>").length(),index2);
				alldaysmeteoHeader="<tr>"+alldaysmeteoHeader+"</td></tr>";	
				alldaysmeteoHeader=StringUtil.regexReplace(alldaysmeteoHeader,"width=\"13%\"","");
				
				// The result is an outer table of two rows: today's block, then the week header
				// followed by the day rows.
				meteocontents ="<table><tr><td><table align=\"center\">"+todaymeteoContents+"</table></td></tr>";
				meteocontents+="<tr><td><table align=\"center\">"+alldaysmeteoHeader+alldaysmeteoContents+"</table></td></tr></table>";
			}
			return meteocontents;
		}catch (Exception e) {
			return "";
		}

	}
	
	

}
