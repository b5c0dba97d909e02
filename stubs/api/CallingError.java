// Stand-in for Azure Communication Services calling (not served by the registry): calling errors.
package api;

public enum CallingError { INVALID_LOCAL_VIDEO_STREAM_FOR_VIDEO_OPTIONS }
