/*
 * Checked exception with no fields, message or constructors beyond the default.
 */
package com.synefen.smartmeasure.utils.voice;

public final class MyRecognitionTaskTimeoutException extends Exception {
}
