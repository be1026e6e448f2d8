package com.ralbevex.services.beans.asset.basic.template;

public class TemplateBean {
}
