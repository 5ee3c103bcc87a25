/*
 * A single yes-or-no check on a fetched result string.
 */
package com.common.network;

/**
 * Checks a fetched result before NetTask delivers and caches it.
 */
public interface ResultValidator {
    boolean isValid(String result);
}
