<%@ page contentType="text/html; charset=UTF-8" import="org.galbetec.util.HPSession,org.galbetec.data.MediaItem" %><%
  MediaItem media = (MediaItem) HPSession.get("CURRENT_MEDIA");
%><html>
<head><title>Informations</title></head>
<body>
<h1>Informations</h1>
<p><%= media == null ? "Aucune lecture en cours" : media.getDisplayTitle() %></p>
</body>
</html>
