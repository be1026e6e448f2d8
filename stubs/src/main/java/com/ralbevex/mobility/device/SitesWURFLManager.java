package com.ralbevex.mobility.device;

public class SitesWURFLManager {
}
