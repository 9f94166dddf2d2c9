<%@ page contentType="text/html; charset=UTF-8" import="org.galbetec.data.*,org.galbetec.database.HPDB" %><%
  // The media of one kind of the library (MediaType: TELESITE, MUSIC, FILM...).
  String type = request.getParameter("MediaType");
  MediaManager manager = MultiMediaManager.shareInstance().getMediaManagerFor(type);
  if (manager != null && !manager.isLoaded() && HPDB.isOpened()) {
    HPDB.loadManager(manager);
    manager.setLoaded(true);
  }
%><html>
<head><title>Médias</title></head>
<body>
<h1><%= type == null ? "" : type %></h1>
<ul>
<% if (manager != null) for (MediaItem item : manager.getMediaItems()) { %>
<li><a href="/browser?url=<%= java.net.URLEncoder.encode(item.getPath(), "UTF-8") %>"><%= item.getDisplayTitle() %></a></li>
<% } %>
</ul>
</body>
</html>
