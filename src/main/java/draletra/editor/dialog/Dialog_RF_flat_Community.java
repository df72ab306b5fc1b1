/*
 * Community menu that opens an email composer or a web page depending on which entry is tapped.
 * Every bound button, icon and label shares one listener, which sorts view ids into five targets:
 * the ask entry, three fixed web pages and the home page. The ask entry builds a send intent with
 * recipient, subject and body and routes it through a chooser; the others open their URL with a
 * view intent. Each target is launched through the context given to the constructor, and the
 * dialog stays open afterwards.
 */
package draletra.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import draletra.editor.R;
import draletra.editor.data.C;

public class Dialog_RF_flat_Community extends Dialog {
    private Context context;

    public Dialog_RF_flat_Community(Context context) {
        super(context);
        this.context = context;
        // The title bar is removed before onCreate sets the content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_rf_flat_mm_community);

        // Each entry has several tappable views that all route to btnListener, so tapping any of
        // them triggers the same action; the facebook and twitter entries bind only their button
        // and icon.
        findViewById(R.id.btn_community_ask).setOnClickListener(btnListener);
        findViewById(R.id.icon_community_ask).setOnClickListener(btnListener);
        findViewById(R.id.tv_community_ask).setOnClickListener(btnListener);

        findViewById(R.id.btn_community_cafe).setOnClickListener(btnListener);
        findViewById(R.id.icon_community_cafe).setOnClickListener(btnListener);
        findViewById(R.id.tv_community_cafe).setOnClickListener(btnListener);

        findViewById(R.id.btn_community_facebook).setOnClickListener(btnListener);
        findViewById(R.id.icon_community_facebook).setOnClickListener(btnListener);

        findViewById(R.id.btn_community_twitter).setOnClickListener(btnListener);
        findViewById(R.id.icon_community_twitter).setOnClickListener(btnListener);

        findViewById(R.id.btn_community_homepage).setOnClickListener(btnListener);
        findViewById(R.id.icon_community_homepage).setOnClickListener(btnListener);
        findViewById(R.id.tv_community_homepage).setOnClickListener(btnListener);
    }

    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids that match none of the groups fall through and do nothing.
            int id = v.getId();

            if(id == R.id.btn_community_ask
                    || id == R.id.icon_community_ask
                    || id == R.id.tv_community_ask) {
                Intent email = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes a String array, even for a single recipient.
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{C.EMAIL});
                email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_title));
                email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.email_text));
                // The message/rfc822 type narrows the chooser to apps that handle email messages.
                email.setType("message/rfc822");
                // Wrapping the intent in a chooser shows the app picker on every tap, titled from
                // R.string.email_comment.
                context.startActivity(Intent.createChooser(email, context.getString(R.string.email_comment)));

            } else if(id == R.id.btn_community_cafe
                    || id == R.id.icon_community_cafe
                    || id == R.id.tv_community_cafe) {
                // ACTION_VIEW on a web URL launches whichever app handles that link, typically a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafe.naver.com/examplecafe"));
                context.startActivity(intent);

            } else if(id == R.id.btn_community_facebook
                    || id == R.id.icon_community_facebook) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
                context.startActivity(intent);

            } else if(id == R.id.btn_community_twitter
                    || id == R.id.icon_community_twitter) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/examplepage"));
                context.startActivity(intent);

            } else if(id == R.id.btn_community_homepage
                    || id == R.id.icon_community_homepage
                    || id == R.id.tv_community_homepage) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(C.HOME_PAGE_URL));
                context.startActivity(intent);

            }
        }
    };
}
