package com.criteo.publisher;

/** Stand-in for the Criteo publisher SDK's error codes. */
public enum CriteoErrorCode {
	ERROR_CODE_INTERNAL_ERROR, ERROR_CODE_NETWORK_ERROR, ERROR_CODE_INVALID_REQUEST, ERROR_CODE_NO_FILL
}
