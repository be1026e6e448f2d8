package com.ralbevex.engage.data;

/**
 * Represents attribute definition for historical data.
 * <p>
 * <p>
 *
 */
public interface IHistoryAttributeDef extends IAttributeDef
{
}
