package com.zalralix.framework.jsp;
public class BaseArgs {
}
