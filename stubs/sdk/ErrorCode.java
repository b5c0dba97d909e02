// Stand-in for Azure Communication Services calling (not served by the registry): renderer error codes.
package sdk;

public enum ErrorCode { MULTIPLE_VIEWS_NOT_SUPPORTED, MULTIPLE_RENDERERS_NOT_SUPPORTED }
