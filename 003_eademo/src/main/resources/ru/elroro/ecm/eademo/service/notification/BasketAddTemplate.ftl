<html>
<body>
<p>${greeting}, ${(receiver!"")?html}!</p>
<p>${basket?html}</p>
<p><a href="${basketLink}">${openLink}</a></p>
<p>${footer}</p>
</body>
</html>
