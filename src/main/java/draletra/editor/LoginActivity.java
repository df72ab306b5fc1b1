/*
 * Signs a user in with the e-mail and password typed on the screen, saves the account for the rest
 * of the app and hands control back to Splash. signIn checks the input locally first and stops
 * with a toast at the first failure. Only a successful sign-in writes the user's record, fills the
 * shared prefs file and restarts Splash, in that order.
 */
package draletra.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import draletra.editor.firebase.FirebaseUtil;
import draletra.editor.firebase.UserClass;

/**
 * Sign-in screen, opened by Splash when nobody is signed in. It signs in with e-mail and password,
 * writes the user's record users/<uid>, stores the account prefs and goes back through Splash.
 */
public class LoginActivity extends Activity {
    EditText etEmail;
    EditText etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.atvy_login);

        etEmail = (EditText) findViewById(R.id.etLoginEmail);
        etPassword = (EditText) findViewById(R.id.etLoginPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String email = etEmail.getText().toString().trim();
        // The e-mail was trimmed above but the password is used as typed, so a password of only
        // spaces passes the empty check below.
        String password = etPassword.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.login_bad_email, Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, R.string.login_no_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null user is taken as a failed sign-in: nothing is written and the screen stays open
        // for another try.
        FirebaseUser user = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        if (user == null) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Splash signs out a user whose record is missing.
        UserClass userClass = new UserClass();
        userClass.email = email;
        userClass.loginType = "email";
        userClass.signInDate = new FirebaseUtil().getDate();
        // setValue replaces whatever is stored at users/<uid>, so every sign-in rewrites the whole
        // record with a fresh signInDate.
        FirebaseDatabase.getInstance().getReference("users/" + user.getUid()).setValue(userClass);

        // The market and the server calls read userId as a number, the upload screens need an '@' in mailAccount.
        SharedPreferences.Editor prefEdit = getSharedPreferences("draletra_dethpencil", MODE_PRIVATE).edit();
        prefEdit.putString("mailAccount", email);
        // Masking with 0x7fffffff clears the sign bit, so the id is never negative: a hashCode of
        // -5 (0xFFFFFFFB) becomes 2147483643.
        prefEdit.putString("userId", String.valueOf(user.getUid().hashCode() & 0x7fffffff));
        // commit writes synchronously, so Splash, started next, already sees both values.
        prefEdit.commit();

        // Splash prepares the folders, fonts and server addresses before the main menu opens.
        startActivity(new Intent(this, Splash.class));
        // finish takes this screen off the back stack, so Back from the screens that follow does
        // not land on the login form again.
        finish();
    }
}
