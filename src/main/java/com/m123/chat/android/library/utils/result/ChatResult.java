package com.m123.chat.android.library.utils.result;

/**
 * Result of a chat-server call: either a {@link Success} holding the value or an {@link Error}
 * holding the server's error code.
 */
public abstract class ChatResult<T> {
}
