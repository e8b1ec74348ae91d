/*
 * Names the Intent extra keys that the authenticator activities read from and pass between each
 * other.
 */
package com.torsalia.common.ui;

public interface AuthenticatorActivityConstants {
    String ARG_AUTH_TYPE = "auth_type";
    String ARG_ACCOUNT_NAME = "account_name";
    String ARG_AUTH_PROVIDER = "auth_provider";
    String ARG_ACCOUNT_TYPE = "account_type";
    String ARG_IS_ADDING_NEW_ACCOUNT = "is_adding_new_account";
}
