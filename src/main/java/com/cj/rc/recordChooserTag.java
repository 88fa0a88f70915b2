/*
 * A JSP tag that, at its end tag, writes an HTML table holding a text input between four buttons
 * (first, previous, next, last), followed by a script block that defines the four JavaScript
 * functions those buttons call. The attribute setters fill the fields, and doEndTag reads them all
 * to build the markup. Values placed inside HTML attributes pass through escapeHtml, and values
 * placed inside script pass through jsValue. After writing, doEndTag calls dropData to restore
 * every field to its default, and release does the same.
 */
package com.cj.rc;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * doStartTag is inherited from TagSupport, which skips the tag body, so every bit of output comes
 * from doEndTag.
 */
public class recordChooserTag extends TagSupport {
  /**
   * Prepended to the input's style when border is false, which removes all four borders.
   */
  private final static String NO_BORDER = "BORDER-RIGHT: medium none; BORDER-TOP: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;";
  /**
   * Used only when neither style nor className is given.
   */
  private final static String DEFAULT_SIZE = "3";
  private final static String DEFBUTTON_STYLE = "width:30px;height:28px";
  /**
   * This field is declared here and set only by the overriding setPageContext below. doEndTag
   * writes through it.
   */
  PageContext pageContext;
  private java.lang.String name = null;
  private java.lang.String style = null;
  private java.lang.String className = null;
  /**
   * Serves both as the text box's starting value and as the value the next and previous scripts
   * fall back to when the box is empty or not a number. dropData restores it to "1".
   */
  private java.lang.String initValue = "1";
  private java.lang.String minValue = null;
  /**
   * When this is null, the generated next function is emitted with no upper-bound check at all.
   */
  private java.lang.String maxValue = null;
  private boolean edit = true;
  private boolean border = true;
  private boolean autoSubmit = false;
  private java.lang.String onChange = null;

  public void setName(java.lang.String name) {
    this.name = name;
  }

  public java.lang.String getName() {
    return this.name;
  }

  public void setStyle(java.lang.String style) {
     this.style = style;
  }

  public java.lang.String getStyle() {
    return this.style;
  }

  public void setClassName(java.lang.String className) {
     this.className = className;
  }

  public java.lang.String getClassName() {
    return this.className;
  }

  /**
   * The int and long overloads store the decimal text of the number, for example 7 becomes "7".
   */
  public void setInitValue(int value) {
     this.initValue=value+"";
  }

  public void setInitValue(long value) {
     this.initValue=value+"";
  }

  public void setInitValue(java.lang.String value) {
     this.initValue = value;
  }

  public java.lang.String getInitValue() {
    return this.initValue;
  }

  public void setMinValue(int value) {
     this.minValue=value+"";
  }

  public void setMinValue(long value) {
     this.minValue=value+"";
  }

  public void setMinValue(java.lang.String value) {
     this.minValue = value;
  }

  public java.lang.String getMinValue() {
    return this.minValue;
  }

  public void setMaxValue(int value) {
     this.maxValue=value+"";
  }

  public void setMaxValue(long value) {
     this.maxValue=value+"";
  }

  public void setMaxValue(java.lang.String value) {
     this.maxValue = value;
  }

  public java.lang.String getMaxValue() {
    return this.maxValue;
  }

  public void setEdit(boolean edit) {
     this.edit = edit;
  }

  public boolean getEdit() {
    return this.edit;
  }

  public void setBorder(boolean border) {
     this.border = border;
  }

  public boolean getBorder() {
    return this.border;
  }

  public void setAutoSubmit(boolean autoSubmit) {
     this.autoSubmit = autoSubmit;
  }

  public boolean getAutoSubmit() {
    return this.autoSubmit;
  }

  public void setOnChange(java.lang.String onChange) {
     this.onChange = onChange;
  }

  public java.lang.String getOnChange() {
    return this.onChange;
  }

  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  /**
   * Builds the whole fragment in one buffer, writes it once, and returns EVAL_PAGE so the rest of
   * the page is still processed.
   */
  public int doEndTag() throws JspException {
    StringBuffer buff = new StringBuffer("<table border=\"0\" cellspacing=\"0\">");
    // This prefix keeps each instance's script functions apart. For name "page" at 123456 ms the
    // prefix is "page123456", giving the functions page1234561, page1234562, page123456p and
    // page123456m.
    String fname=name+System.currentTimeMillis();
    buff.append("<tr>");

    buff.append("<td valign=\"center\">");
    buff.append("<input type=\"button\" value=\"|<\"");
    buff.append(" title=\"First\"");
    buff.append(" style=\"");
    buff.append(this.DEFBUTTON_STYLE);
    buff.append("\"");
    buff.append(" onClick=\"");
    buff.append(fname);
    // The field name is passed unquoted, so it is evaluated as a script identifier that must
    // resolve to the text input.
    buff.append("1(");
    buff.append(name);
    buff.append(");");
    // The step function changes the value first, so the onChange callback sees the new value, and
    // submit() runs last and sends it.
    if(onChange!=null) {
      buff.append(onChange);
      buff.append("(");
      buff.append(name);
      buff.append(");");
    }
    if(autoSubmit)
      buff.append("submit();");
    buff.append("\">");
    buff.append("</td>");

    buff.append("<td valign=\"center\">");
    buff.append("<input type=\"button\" value=\"<\"");
    buff.append(" title=\"Prev\"");
    buff.append(" style=\"");
    buff.append(this.DEFBUTTON_STYLE);
    buff.append("\"");
    buff.append(" onClick=\"");
    buff.append(fname);
    buff.append("m(");
    buff.append(name);
    buff.append(");");
    if(onChange!=null) {
      buff.append(onChange);
      buff.append("(");
      buff.append(name);
      buff.append(");");
    }
    if(autoSubmit)
      buff.append("submit();");
    buff.append("\">");
    buff.append("</td>");

    buff.append("<td valign=\"center\">");
    buff.append("<input type=\"text\"");
    buff.append(" name=\"");
    buff.append(name);
    buff.append("\"");
    // If style or className is present, no size is written, and NO_BORDER is added only when a
    // style exists. Otherwise size 3 is used, and a borderless box gets NO_BORDER as its whole
    // style. This step overwrites the style field, which dropData later clears.
    if(style!=null || className!=null) {
      if(!border&&style!=null) {
        style=this.NO_BORDER+style;
      }
    } else {
      buff.append(" size=\"");
      buff.append(this.DEFAULT_SIZE);
      buff.append("\"");
      if(!border) {
        style=this.NO_BORDER;
      }
    }
    // A null initValue means the input has no value attribute.
    if(initValue!=null) {
      buff.append(" value=\"");
      buff.append(escapeHtml(initValue));
      buff.append("\"");
    }
    if(style!=null) {
      buff.append(" style=\"");
      buff.append(style);
      buff.append("\"");
    }
    if(className!=null) {
      buff.append(" class=\"");
      buff.append(className);
      buff.append("\"");
    }
    // When not editable, the input drops focus at once, so only the buttons can change it.
    if(!edit) {
      buff.append(" onFocus=\"blur(); return false;\"");
    } 
    if(onChange!=null) {
      buff.append(" onChange=\"");
      buff.append(onChange);
      buff.append("(");
      buff.append(name);
      buff.append(");");
      buff.append("\"");
    }
    buff.append(">");
    buff.append("</td>\n");

    buff.append("<td valign=\"center\">");
    buff.append("<input type=\"button\" value=\">\"");
    buff.append(" title=\"Next\"");
    buff.append(" style=\"");
    buff.append(this.DEFBUTTON_STYLE);
    buff.append("\"");
    buff.append(" onClick=\"");
    buff.append(fname);
    buff.append("p(");
    buff.append(name);
    buff.append(");");
    if(onChange!=null) {
      buff.append(onChange);
      buff.append("(");
      buff.append(name);
      buff.append(");");
    }
    if(autoSubmit)
      buff.append("submit();");
    buff.append("\">");
    buff.append("</td>");

    buff.append("<td valign=\"center\">");
    buff.append("<input type=\"button\" value=\">|\"");
    buff.append(" title=\"Last\"");
    buff.append(" style=\"");
    buff.append(this.DEFBUTTON_STYLE);
    buff.append("\"");
    buff.append(" onClick=\"");
    buff.append(fname);
    buff.append("2(");
    buff.append(name);
    buff.append(");");
    if(onChange!=null) {
      buff.append(onChange);
      buff.append("(");
      buff.append(name);
      buff.append(");");
    }
    if(autoSubmit)
      buff.append("submit();");
    buff.append("\">");
    buff.append("</td>");

    buff.append("</tr>");

    buff.append("</table>\n");
    buff.append("<script language=\"JavaScript\">\n");

    // The first and last functions assign minValue and maxValue directly, with no checks.
    buff.append("function ");
    buff.append(fname);
    buff.append("1(a) {\n");
      buff.append("a.value=");
      buff.append(jsValue(minValue));
      buff.append(";}\n");

    buff.append("function ");
    buff.append(fname);
    buff.append("2(a) {\n");
      buff.append("a.value=");
      buff.append(jsValue(maxValue));
      buff.append(";}\n");

    // The next function resets an empty or non-numeric box to initValue. Otherwise it adds one and
    // keeps the new value unless it passes maxValue. For example, with max "10" and a box at "10",
    // i becomes 11 and 11 > "10" is true, so the box stays at 10.
    buff.append("function ");
    buff.append(fname);
    buff.append("p(a) {\n");
      buff.append("s=a.value;\n");
      buff.append(" if (s=='') {a.value=");
      buff.append(jsValue(initValue));
      buff.append("; return;}\n");

      buff.append("if (isNaN(s)) {a.value=");
      buff.append(jsValue(initValue));
      buff.append("; return;}\n");

      buff.append("i=parseInt(s)+1;");
      if(maxValue!=null) {
        buff.append("if (i>");
        buff.append(jsValue(maxValue));
        buff.append(") return;\n");
      }
      buff.append("a.value=i;");
    buff.append("}\n");

    // The previous function always compares against minValue. With a null min, the script compares
    // i<null, which JavaScript treats as i<0, so going back from 0 to -1 is refused.
    buff.append("function ");
    buff.append(fname);
    buff.append("m(a) {\n");
      buff.append("s=a.value;\n");
      buff.append(" if (s=='') {a.value=");
      buff.append(jsValue(initValue));
      buff.append("; return;}\n");

      buff.append("if (isNaN(s)) {a.value=");
      buff.append(jsValue(initValue));
      buff.append("; return;}\n");

      buff.append("i=parseInt(s)-1;");
      buff.append("if (i<");
      buff.append(jsValue(minValue));
      buff.append(") return;\n");
      buff.append("a.value=i;");
    buff.append("}\n");
    buff.append("</script>\n");
    try {
      pageContext.getOut().write(buff.toString());
    }
    catch(Exception e) {
      throw new JspException("recordChooser: could not write data: "+e.toString());
    }
    // Clears the attributes so that the next use of this handler does not inherit values that were
    // not set again.
    dropData();
    return super.EVAL_PAGE;
  }
  
  public void release() {
    dropData();
  }

  /**
   * Replaces the five characters that are special in HTML attribute text, so "a<b" becomes
   * "a&lt;b". A null input gives the text "null", but doEndTag calls this only on a non-null
   * initValue.
   */
  private static String escapeHtml(String s) {
    if (s == null) return "null";
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Produces a double-quoted JavaScript string literal, or the bare keyword null for null input,
   * so "5" becomes "\"5\"". Numeric comparisons in the generated script therefore rely on
   * JavaScript converting these strings to numbers.
   */
  private static String jsValue(String s) {
    if (s == null) return "null";
    StringBuffer sb = new StringBuffer(s.length() + 2);
    sb.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == '\u2028' || c == '\u2029') {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = hex.length(); j < 4; j++) sb.append('0');
        sb.append(hex);
      } else {
        sb.append(c);
      }
    }
    sb.append('"');
    return sb.toString();
  }

  /**
   * Sets the same defaults as the field initializers, and both doEndTag and release call it.
   */
  private void dropData() {
    this.name = null;
    this.style = null;
    this.className = null;
    this.initValue = "1";
    this.minValue = null;
    this.maxValue = null;
    this.edit = true;
    this.border = true;
    this.autoSubmit = false;
    this.onChange = null;
  }
}
