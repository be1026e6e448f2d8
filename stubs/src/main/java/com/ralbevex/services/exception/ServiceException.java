package com.ralbevex.services.exception;

public class ServiceException extends Exception {
}
