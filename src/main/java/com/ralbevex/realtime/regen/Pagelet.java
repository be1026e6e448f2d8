/*
 * Query string type that adds no members of its own.
 */
package com.ralbevex.realtime.regen;

public class Pagelet extends QueryString {

}
