package com.ralbevex.engage.data;

/**
 * Represents persistence manager for scalar attribute definitions.
 * <p>
 * <p>
 *
 */
public interface IScalarAttributeDefManager extends IAttributeDefManager
{

}
