package com.ralbevex.engage.data;

/**
 * One registered access implementation for an {@link AccessTypeEnum}, as listed by
 * IEngageEngine.getAccessImpls.
 */
public class AccessMethod {
}
