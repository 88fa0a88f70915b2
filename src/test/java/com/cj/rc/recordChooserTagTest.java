/*
 * Runs the record chooser example webapp in an embedded Tomcat and drives its page through
 * HtmlUnit to check the rendered markup and the stepping script. Each chooser is a text input
 * inside a table of First, Prev, Next and Last buttons, followed by a script element. Tests locate
 * a chooser by its input name and press buttons by title. The server starts once for the class,
 * while each test loads the page fresh.
 */
package com.cj.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import org.apache.catalina.startup.Tomcat;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class recordChooserTagTest {
  /**
   * Border style expected in front of the fixed chooser's own style.
   */
  private static final String NO_BORDER = "BORDER-RIGHT: medium none; BORDER-TOP: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;";
  private static Tomcat tomcat;
  private static String url;
  /**
   * JUnit builds a new instance per test, so each test gets its own client.
   */
  private final WebClient client = new WebClient();

  @BeforeClass
  public static void start() throws Exception {
    tomcat = new Tomcat();
    tomcat.setBaseDir("target/tomcat");
    tomcat.setPort(0);
    // Calling getConnector here creates the default connector, so start() opens the HTTP port.
    tomcat.getConnector();
    tomcat.addWebapp("", new File("src/example").getAbsolutePath());
    tomcat.start();
    url = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/";
  }

  @AfterClass
  public static void stop() throws Exception {
    tomcat.stop();
  }

  private static HtmlInput field(HtmlPage page, String name) {
    return page.getElementByName(name);
  }

  /**
   * Searches only the table around the named input, so same-titled buttons of other choosers are
   * never hit; returns whatever page the click leaves, which is a new page after a submit.
   */
  private static HtmlPage click(HtmlPage page, String name, String title) throws Exception {
    for (DomElement button : field(page, name).getEnclosingElement("table").getElementsByTagName("input")) {
      if (title.equals(button.getAttribute("title"))) {
        return button.click();
      }
    }
    throw new AssertionError(title);
  }

  @Test
  public void rendersEachChooserWithItsOwnAttributes() throws Exception {
    HtmlPage page = client.getPage(url);
    // Each row holds the name, initial value, maximum and expected attribute count of the input.
    String[][] choosers = {{"rec", "3", "10", "4"}, {"sent", "1", "20", "5"}, {"fixed", "5", "9", "6"}};
    for (String[] chooser : choosers) {
      HtmlInput field = field(page, chooser[0]);
      assertEquals(chooser[1], field.getValue());
      assertEquals(chooser[3], field.getAttributesMap().size() + "");
      DomElement table = field.getEnclosingElement("table");
      String titles = "";
      for (DomElement input : table.getElementsByTagName("input")) {
        if (input != field) {
          titles += input.getAttribute("title") + " ";
          assertEquals("width:30px;height:28px", input.getAttribute("style"));
          // Only the sent chooser's buttons end with the onChange call followed by a form submit.
          assertEquals(chooser[0].equals("sent"), input.getAttribute("onClick").endsWith("show(sent);submit();"));
        }
      }
      assertEquals("First Prev Next Last ", titles);
      String script = table.getNextElementSibling().getTextContent();
      // Matches the assignment of the maximum, as used by Last.
      assertTrue(script.contains("a.value=\"" + chooser[2] + "\";}"));
      // Matches the early-return fallback to the initial value.
      assertTrue(script.contains("{a.value=\"" + chooser[1] + "\"; return;}"));
    }
    assertEquals("3", field(page, "rec").getAttribute("size"));
    assertEquals("show(sent);", field(page, "sent").getAttribute("onChange"));
  }

  @Test
  public void stepsBetweenMinAndMaxAndFallsBackToInitValue() throws Exception {
    HtmlPage page = client.getPage(url);
    HtmlInput rec = field(page, "rec");
    // From 3, Next at 10 stays 10 and Prev at 1 stays 1, so values clamp to the range 1..10.
    String[][] steps = {{"Next", "4"}, {"Last", "10"}, {"Next", "10"}, {"Prev", "9"}, {"First", "1"}, {"Prev", "1"}};
    for (String[] step : steps) {
      click(page, "rec", step[0]);
      assertEquals(step[0], step[1], rec.getValue());
    }
    // Empty and non-numeric values both reset to the initial value 3 rather than stepping.
    rec.setValue("");
    click(page, "rec", "Next");
    assertEquals("3", rec.getValue());
    rec.setValue("abc");
    click(page, "rec", "Prev");
    assertEquals("3", rec.getValue());
    click(page, "open", "Next");
    click(page, "open", "Next");
    assertEquals("3", field(page, "open").getValue());
  }

  @Test
  public void callsOnChangeAndSubmitsTheForm() throws Exception {
    HtmlPage page = client.getPage(url);
    HtmlPage next = click(page, "sent", "Next");
    // The onChange handler updates the old page before the submit returns a new one.
    assertEquals("2", page.getElementById("shown").getTextContent());
    assertNotEquals(page, next);
    assertEquals("2", field(next, "sent").getValue());
  }

  @Test
  public void fixedFieldHasNoBorderItsStyleAndClassAndKeepsNoFocus() throws Exception {
    HtmlPage page = client.getPage(url);
    HtmlInput fixed = field(page, "fixed");
    assertEquals(NO_BORDER + "color:blue", fixed.getAttribute("style"));
    assertEquals("fixed", fixed.getAttribute("class"));
    fixed.focus();
    // Focusing the fixed field does not leave it focused, while the rec field keeps focus.
    assertNotEquals(fixed, page.getFocusedElement());
    field(page, "rec").focus();
    assertEquals(field(page, "rec"), page.getFocusedElement());
  }

  @Test
  public void escapesASubmittedValue() throws Exception {
    String value = "\"'><b id=\"x\">&amp;</b>";
    HtmlPage page = client.getPage(url + "?sent=" + URLEncoder.encode(value, "UTF-8"));
    assertEquals(value, field(page, "sent").getValue());
    assertNull(page.getElementById("x"));
    // Four choosers of five inputs each; an extra input would mean the value broke out of its
    // attribute.
    assertEquals(20, page.getElementsByTagName("input").size());
    // With the field cleared, Next falls back to the submitted value as the initial value.
    field(page, "sent").setValue("");
    HtmlPage next = click(page, "sent", "Next");
    assertEquals(value, page.getElementById("shown").getTextContent());
    assertEquals(value, field(next, "sent").getValue());
  }
}
