package com.zalralix.basic.event;
public class AbstractAssetEventListener {
}
