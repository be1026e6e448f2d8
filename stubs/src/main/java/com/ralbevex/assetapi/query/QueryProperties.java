package com.ralbevex.assetapi.query;

public class QueryProperties {
}
