<html>
<body>
<p>${greeting}, ${(receiver!"")?html}!</p>
<p>${newNotification}</p>
<p>${body?html}</p>
<p>${footer}</p>
</body>
</html>
