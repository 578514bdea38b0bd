<html>
  <head></head>
  <body>
    <h2>Notes</h2>
    <p>Purpose of this spreadsheet:</p>
    <p></p>
    <p>Samples and procedures used:</p>
    <p></p>
  </body>
</html>
