package com.ralbevex.assetapi.site;

public class UserManagerImpl {
}
