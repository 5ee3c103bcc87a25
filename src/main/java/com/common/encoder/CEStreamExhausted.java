package com.common.encoder;

import java.io.IOException;

/**
 * Thrown by a StreamDecoder hook when the input is used up; it ends decodeStream.
 */
public class CEStreamExhausted extends IOException {
}
