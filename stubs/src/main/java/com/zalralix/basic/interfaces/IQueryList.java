package com.zalralix.basic.interfaces;
public interface IQueryList {
}
