<%@ page contentType="text/html; charset=UTF-8" import="org.galbetec.util.HPSession,java.net.URL" %><%
  // The images of the slide show the servlet put in the session, one page each.
  URL[] slides = (URL[]) HPSession.get("SLIDES");
  int idx = 0;
  try { idx = Integer.parseInt(request.getParameter("idx")); } catch (Exception e) { }
  if (slides == null || slides.length == 0) { slides = new URL[0]; }
  idx = slides.length == 0 ? 0 : (idx % slides.length + slides.length) % slides.length;
%><html>
<head><title>Diaporama</title><% if (slides.length > 1) { %><meta http-equiv="refresh" content="5;url=/slideshow.jsp?idx=<%= idx + 1 %>"><% } %></head>
<body>
<% if (slides.length == 0) { %><p>Aucune image</p><% } else { %>
<p><%= idx + 1 %> / <%= slides.length %></p>
<img src="<%= slides[idx] %>">
<% } %>
</body>
</html>
