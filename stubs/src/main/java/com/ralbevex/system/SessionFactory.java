package com.ralbevex.system;

public class SessionFactory {
}
