package com.ralbevex.assetapi.query;

public class SimpleQuery implements Query {
}
