/*
 * Runs the utilize menu, which opens the message screen, the font viewer in the current language,
 * or a screen whose row is shown only when a specific package is installed.
 * showP2LDialogIfNoErrorOccured turns a result code in a Message into an error or agreement dialog
 * and clears dlgP2L for those codes.
 */
package draletra.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import draletra.editor.dialog.Dialog_P2L;
import draletra.editor.dialog.Dialog_checkAgreement4ExistMembers;
import draletra.editor.module.F;

public class RF_flat_Utilize extends Activity {
    private Dialog_P2L dlgP2L;
    private Context context = this;
    protected Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rf_flat_mm_utilize);

        initLayout();
    }

    private void initLayout() {

        // The row is made visible only when this package is installed; otherwise its visibility
        // stays as the layout sets it.
        if (F.isInstalledPackage(context, "com.campmobile.launcher")) {
            findViewById(R.id.lLayout_btn_utilize_dodol).setVisibility(View.VISIBLE);
        }

    }

    public void mOnClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_utilize_realMessage:
            case R.id.tv_utilize_realMessage:
                startActivity(new Intent(context, RealMessage_Main.class));
                break;

            case R.id.btn_utilize_makeCard:
            case R.id.tv_utilize_makeCard:
            case R.id.icon_utilize_makeCard: {
                Intent intent = new Intent(context, ViewFont.class);
                // The viewer gets the current language code from F.getLangCode under the
                // "language" extra.
                intent.putExtra("language", F.getLangCode(context));
                startActivity(intent);
            }
            break;


            case R.id.btn_utilize_dodol:
            case R.id.icon_utilize_dodol:
            case R.id.tv_utilize_dodol: {
                startActivity(new Intent(context, RF_flat_Dodol.class));
            }
            break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * what 0 shows a sign-up-required error, 2 the network message and 3 the agreement dialog for
     * existing members; any other value, 1 included, returns at once and leaves dlgP2L as it was.
     */
    protected void showP2LDialogIfNoErrorOccured(Message msg) {
        switch (msg.what) {
            case 0:
                F.ErrorDialog(context, "회원가입을 하셔야 이용하실 수 있습니다.", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;
            case 2:
                F.ErrorDialog(context, context.getString(R.string.network_msg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;
            case 3:
                new Dialog_checkAgreement4ExistMembers(context).show();
                break;
            default:
                return;
        }
        // Reached only for codes 0, 2 and 3.
        dlgP2L = null;
    }

}
