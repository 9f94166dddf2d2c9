<%@ page contentType="text/html; charset=UTF-8" %><%
  // Shown while a media starts: goes on to the page given in "next".
  String next = request.getParameter("next");
  if (next == null) next = "/play.jsp";
%><html>
<head><meta http-equiv="refresh" content="2;url=<%= next.replace("\"", "&quot;") %>"><title>Chargement</title></head>
<body><h1>Chargement en cours...</h1></body>
</html>
