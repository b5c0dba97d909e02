/*
 * Has no fields or methods beyond those every Object has.
 */
package com.gardafen.members.sdk.api;

public class ApiSession {
}
