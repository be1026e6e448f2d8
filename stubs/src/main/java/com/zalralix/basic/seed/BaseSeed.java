package com.zalralix.basic.seed;
public class BaseSeed {
}
