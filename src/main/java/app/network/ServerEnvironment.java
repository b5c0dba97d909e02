/*
 * Server targets to choose from, including an automatic choice.
 */
package app.network;

public enum ServerEnvironment {
    AUTOMATIC,
    PRODUCTION,
    DEVELOPMENT,
    STAGE
}
