// Stand-in for Azure Communication Services calling (not served by the registry): call states.
package callapi;

public enum CallState { CONNECTING, CONNECTED, DISCONNECTED }
