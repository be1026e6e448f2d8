package com.zalralix.framework.jsp;
public class Base extends javax.servlet.jsp.tagext.BodyTagSupport {
}
