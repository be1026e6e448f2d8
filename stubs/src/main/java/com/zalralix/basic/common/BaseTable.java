package com.zalralix.basic.common;
public class BaseTable {
}
