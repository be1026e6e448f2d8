package com.ralbevex.services.authorization;

public interface AuthorizationHandler {
}
