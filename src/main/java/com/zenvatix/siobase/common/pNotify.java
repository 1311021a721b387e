/*
 * Declares an empty pNotify class with no fields or methods.
 */
package com.zenvatix.siobase.common;

public class pNotify
{
}
