package com.ralbevex.engage.data;

/**
 * Represents persistence manager for history attribute definitions.
 * <p>
 * <p>
 *
 */
public interface IHistoryAttributeDefManager extends IAttributeDefManager
{

}
