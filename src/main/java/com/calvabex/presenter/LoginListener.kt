/*
 * Callback contract with one method for login success and one for failure.
 */
package com.calvabex.presenter

interface LoginListener {
    fun onLoginSuccess()
    fun onLoginFailure()
}
