package com.amazonaws.auth;

/**
 * Stand-in for the AWS SDK's credentials; the local stream asks for none of their keys.
 */
public interface AWSCredentials {
}
