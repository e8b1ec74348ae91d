package com.amazonaws.auth;

/**
 * Stand-in for the AWS SDK's credentials provider.
 */
public interface AWSCredentialsProvider {

    AWSCredentials getCredentials();

    void refresh();
}
