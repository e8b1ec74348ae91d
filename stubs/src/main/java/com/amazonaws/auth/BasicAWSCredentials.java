package com.amazonaws.auth;

/**
 * Stand-in for the AWS SDK's fixed key pair; the local stream needs no key, so none is kept.
 */
public class BasicAWSCredentials implements AWSCredentials {

    /**
     * Both keys are dropped here; the SDK's class keeps them.
     */
    public BasicAWSCredentials(String accessKey, String secretKey) {
    }
}
