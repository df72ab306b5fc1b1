/*
 * Plain data holder for a user's email, login type and sign-in date.
 */
package draletra.editor.firebase;

public class UserClass {
    public String email;
    public String loginType;
    public String signInDate;

}
