/*
 * A persisted row of four string columns holding a user name, a password, a two-factor token and a
 * refresh token. Saving and loading come from ActiveAndroid's Model.
 */
package com.gardafen.members.sdk.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "httpCredentials")
public final class HTTPCredential extends Model {
    @Column(name = "user")
    public String user;

    @Column(name = "password")
    public String password;

    @Column(name = "two_factor_token")
    public String twoFactorToken;

    @Column(name = "refresh_token")
    public String refreshToken;
}
