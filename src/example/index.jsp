<%@ taglib uri="http://www.cj.com/rc" prefix="rc" %>
<html>
<head>
<script>
function show(field) {
  document.getElementById("shown").textContent = field.value;
}
</script>
</head>
<body>
<form>
<rc:recordChooser name="rec" minValue="1" maxValue="10" initValue="3"/>
<rc:recordChooser name="sent" minValue="1" maxValue="20" initValue="${empty param.sent ? 1 : param.sent}" onChange="show" autoSubmit="true"/>
<p id="shown"></p>
<rc:recordChooser name="fixed" minValue="0" maxValue="9" initValue="5" edit="false" border="false" style="color:blue" className="fixed"/>
<rc:recordChooser name="open" minValue="1"/>
</form>
</body>
</html>
