package com.zalralix.framework.commands;
public class ObjectDispatcher {
}
