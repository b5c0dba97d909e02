// Stand-in for Azure Communication Services calling (not served by the registry): camera facing.
package api;

public enum CameraFacing { UNKNOWN, FRONT, BACK }
