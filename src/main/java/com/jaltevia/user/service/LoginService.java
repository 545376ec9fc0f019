/*
 * Declares the single entry point, login, which SlgLoginService implements.
 */
package com.jaltevia.user.service;

public interface LoginService {

    void login();

}
