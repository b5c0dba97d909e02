// Stand-in for Azure Communication Services calling (not served by the registry): camera of a local stream.
package sdk;

public enum CameraType { UNKNOWN, FRONT, BACK }
