/*
 * Provides two helpers: a day stamp formatted as yyyyMMdd, and a logger that records a user's
 * email, an action string and a minute-resolution timestamp as one new entry under the UserAction
 * node of the Firebase Realtime Database. FirebaseSaveFont only writes a log line.
 */
package draletra.editor.firebase;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseUtil {
    InputStream stream;



    public void FirebaseSaveFont(File file){
        Log.v("jang", "file upload and file null :"+file.equals(null));
    }
    public String getDate(){
       long now = System.currentTimeMillis();
        Date date = new Date(now);

        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");

        return sdfNow.format(date);
    }


    public void UserAction(String email,String action){
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmm");
        // negated so that newer entries sort first
        double sortingTime = Double.parseDouble(sdfNow.format(date))*-1;
        DatabaseReference mReference = FirebaseDatabase.getInstance().getReference("UserAction");
        // push() generates a new unique child key locally, so each call creates a separate entry,
        // and the three fields are then written under it as independent writes.
        String key = mReference.push().getKey();
        mReference.child(key).child("email").setValue(email);
        mReference.child(key).child("time").setValue(sortingTime);

        mReference.child(key).child("action").setValue(action);
    }

}
