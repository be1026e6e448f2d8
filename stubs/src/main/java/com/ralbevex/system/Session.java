package com.ralbevex.system;

public class Session {
}
