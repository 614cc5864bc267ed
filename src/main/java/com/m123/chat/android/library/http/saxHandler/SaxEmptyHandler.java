package com.m123.chat.android.library.http.saxHandler;

/**
 * Reads a reply that carries only the error code.
 */
public class SaxEmptyHandler extends SaxHandler {
}
