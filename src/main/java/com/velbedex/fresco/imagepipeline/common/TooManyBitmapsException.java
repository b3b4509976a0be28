/*
 * Unchecked exception with no message or state of its own, so code that throws it need not declare
 * it.
 */
package com.velbedex.fresco.imagepipeline.common;

public class TooManyBitmapsException extends RuntimeException {
}
