// Stand-in for Azure Communication common's token credential (not served by the registry).
package auth;

public class TokenSource {
    private final String token;

    public TokenSource(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
