package com.zalralix.framework.jsp.object;
public class Load {
}
