package quatatix.is.pei.domain;

/**
 * The answer of the token server: whether the user was authenticated, and the bearer token with
 * its lifetime in seconds.
 */
public class Authentication {

    private boolean authenticated;
    private String token;
    private int expiresIn;

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
