/*
 * Draws a one-pixel bevelled frame around HTML content in two halves: topBorder opens nested
 * tables with the left edge and top line and leaves a cell open, then bottomBorder closes it with
 * the bottom line and right edge. Call both with the same width, height and raised values, because
 * each half emits only part of the tags.
 */
package org.galbetec.web;

public class HtmlUtil {

    public static String topBorder(int width, int height, boolean raised) {
        String color1;
        // A raised frame has white top and left edges; bottomBorder uses black for the other two,
        // giving the bevel.
        if (raised) {
            color1 = "#FFFFFFFF";

        } else {
            color1 = "#000000FF";
        }

        StringBuffer tmp = new StringBuffer();
        tmp.append("<table border=0 cellpadding=0 cellspacing=0>");
        tmp.append("<tr><td height=" + height + " width=1 bgcolor=\"" + color1 + "\">" +
                   "<img border=0 width=1 height=1 src=\"/images/blanck.gif\"></td>");
        // Subtracting 2 leaves one pixel for each edge cell, so width 100 gives 98.
        tmp.append("<td width=" + (width - 2) + ">");

        tmp.append("<table border=0 cellpadding=0 cellspacing=0>");
        tmp.append("<tr>");
        tmp.append("<td height=1 width=" + (width - 2) + " bgcolor=\"" + color1 + "\">" +
                   "<img border=0 width=1 height=1 src=\"/images/blanck.gif\"></td>");
        tmp.append("</tr>");

        tmp.append("<tr>");
        // This cell stays open for the caller's content.
        tmp.append("<td>");

        return tmp.toString();
    }

    public static String bottomBorder(int width, int height, boolean raised) {
        String color2;
        if (raised) {
            color2 = "#000000FF";

        } else {
            color2 = "#FFFFFFFF";
        }

        StringBuffer tmp = new StringBuffer();
        tmp.append("</td>");
        tmp.append("</tr>");

        tmp.append("<tr>");
        tmp.append("<td height=1 width=" + (width - 2) + " bgcolor=\"" + color2 + "\">" +
                   "<img border=0 width=1 height=1 src=\"/images/blanck.gif\"></td>");
        tmp.append("</tr>");
        tmp.append("</table>");
        tmp.append("</td>");
        // The right edge uses the same height as the left edge.
        tmp.append("<td height=" + height + " width=1 bgcolor=\"" + color2 + "\">" +
                   "<img border=0 width=1 height=1 src=\"/images/blanck.gif\"></td></tr>");
        tmp.append("</table>");

        return tmp.toString();
    }

}
