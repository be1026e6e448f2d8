package com.ralbevex.assetapi.query;

public class ConditionFactory {
}
