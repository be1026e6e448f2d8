package com.ralbevex.services.beans.asset;

public class AssetBean {
}
