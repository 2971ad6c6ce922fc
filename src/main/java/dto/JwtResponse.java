package dto;

/** The store's answer to ApiService.login: {"token": "..."}, empty for a login key it does not know. */
public class JwtResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
