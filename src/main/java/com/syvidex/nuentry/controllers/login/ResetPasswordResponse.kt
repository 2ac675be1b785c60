/*
 * Holds the optional message from a password reset response.
 */
package com.syvidex.nuentry.controllers.login

data class ResetPasswordResponse(val message: String?)
