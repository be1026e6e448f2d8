package com.zalralix.RA;
public class ClientSeed {
}
