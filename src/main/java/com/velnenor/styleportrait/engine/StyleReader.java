/*
 * Declares StyleReader, an empty class with no fields or methods.
 */
package com.velnenor.styleportrait.engine;

public class StyleReader {}
