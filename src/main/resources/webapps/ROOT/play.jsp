<%@ page contentType="text/html; charset=UTF-8" import="org.galbetec.util.HPSession,org.galbetec.data.MediaItem" %><%
  // What plays now, as the servlets put it in the session.
  MediaItem media = (MediaItem) HPSession.get("CURRENT_MEDIA");
%><html>
<head><title>Lecture</title></head>
<body>
<h1>Lecture en cours</h1>
<p><%= media == null ? "" : media.getDisplayTitle() %></p>
</body>
</html>
