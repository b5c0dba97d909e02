// Stand-in for Azure Communication Services calling (not served by the registry): renderer exception.
package sdk;

public class SdkException extends RuntimeException {
    public SdkException(ErrorCode code) {
        super(code.name());
    }
}
