// Stand-in for the service's sign-in page and the browser that shows it (not rebuilt): given the
// authorize address that LoginActivity opened, it answers as the page does when the data file's
// user accepts or declines, with LoginActivity's redirect URI. It calls no network address.
package stubs;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SignInPage {

    private final WebApiStub api;

    public SignInPage(WebApiStub api) {
        this.api = api;
    }

    /** The user accepts: a new token that the Web API stand-in accepts, in the redirect's fragment. */
    public String accept(String authorizeAddress) {
        return redirectUri(authorizeAddress) + "#access_token=" + api.issueToken() + "&token_type=Bearer&expires_in=3600";
    }

    /** The user declines. */
    public String decline(String authorizeAddress) {
        return redirectUri(authorizeAddress) + "#error=access_denied";
    }

    private static String redirectUri(String authorizeAddress) {
        String query = URI.create(authorizeAddress).getRawQuery();
        String redirectUri = null;
        boolean implicitGrant = false;
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            String value = URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8);
            if (keyValue[0].equals("redirect_uri")) {
                redirectUri = value;
            } else if (keyValue[0].equals("response_type")) {
                implicitGrant = value.equals("token");
            }
        }
        if (redirectUri == null || !implicitGrant) {
            throw new IllegalArgumentException("not an implicit grant request: " + authorizeAddress);
        }
        return redirectUri;
    }
}
