/*
 * Lists three kinds of token: password reset, email verification and user invitation.
 */
package com.solmevan.lib.model.auth;

public enum TokenType {
    PASSWORD_RESET,
    EMAIL_VERIFICATION,
    USER_INVITATION
}
