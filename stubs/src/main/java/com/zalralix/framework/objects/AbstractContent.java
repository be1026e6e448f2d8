package com.zalralix.framework.objects;
public class AbstractContent {
}
