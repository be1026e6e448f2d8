package com.zalralix.xcelerate.data;
public class TemplateData {
}
