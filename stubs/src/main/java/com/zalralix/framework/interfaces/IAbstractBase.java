package com.zalralix.framework.interfaces;
public interface IAbstractBase {
}
