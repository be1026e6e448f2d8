/*
 * Exposes the inherited Base64 helper in this package with no added behavior.
 */
package com.zalralix.xcelerate.util;

public class Base64 extends com.zalralix.basic.util.Base64 {
}
