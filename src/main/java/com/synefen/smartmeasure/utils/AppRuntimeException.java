/*
 * Unchecked exception with only the implicit no-argument constructor, so instances carry no
 * message or cause.
 */
package com.synefen.smartmeasure.utils;

public class AppRuntimeException extends java.lang.RuntimeException{
}
