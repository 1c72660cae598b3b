package am.app.busticks.models;

/**
 * The signed-in user as the server returns it from sign-in and as Preferences stores it. Field
 * names are the server's JSON keys.
 */
public class User {
    public String id;
    public String firstname;
    public String lastname;
    public String email;
    public String phone;
    public String avatar;
    public String api_token;
    /**
     * 1 when the e-mail is confirmed.
     */
    public int confirmed;
    /**
     * 1 when the user is in a promotion.
     */
    public int isInPromo;
}
