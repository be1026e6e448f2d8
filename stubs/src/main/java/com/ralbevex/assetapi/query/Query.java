package com.ralbevex.assetapi.query;

public interface Query {
}
