/*
 * Shows an agreement dialog with two checkboxes, one for the usage terms and one for the personal
 * information terms, to a member who has not yet agreed. When the layout is set up, a background
 * thread downloads both agreement texts from the server into msgAgreement, and the two view
 * buttons show those texts in alert dialogs. The OK button shows a progress dialog while a worker
 * thread reads both checkboxes and posts the result to a UI-thread handler. Only when both boxes
 * are checked does the handler store a per-user agreement flag in preferences and close the
 * dialog.
 */
package draletra.editor.dialog;

import draletra.editor.data.C;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

import draletra.editor.R;
import draletra.editor.module.F;

/**
 * 회원가입되어있지만 약관동의가 들어가기 전 회원일 경우 약관동의를 받는다.
 *
 * @class Dialog_checkAgreement4ExistMembers
 */
public class Dialog_checkAgreement4ExistMembers extends Dialog {

	// Layout
	private CheckBox ckbAgreementUsage, ckbAgreementPrivateInfo;

	private Context context;
	private SharedPreferences pref;
	/**
	 * Agreement texts in the same order as agreementUrl: index 0 is the usage terms and index 1
	 * the personal information terms. The download thread writes them and the view buttons read
	 * them, so an entry is null until its download has finished.
	 */
	String[] msgAgreement;

	// Agreement Part
	private final int CHECKED = 1;
	/**
	 * Together with CHECKED, this is the Message.what value that the OK worker thread sends to the
	 * UI handler to report whether both checkboxes were ticked.
	 */
	private final int NOT_CHECKED = 0;
	/**
	 * The URL order fixes which msgAgreement slot each text lands in, and so which button shows
	 * it.
	 */
	private final String[] agreementUrl = {
			C.SERVER + "/version/EULA.txt",
			C.SERVER + "/version/AgreementOnCollectionNUtilizationOfPersonalInformation.txt"
	};

	public Dialog_checkAgreement4ExistMembers(Context context) {
		super(context);
		this.context = context;
		// Private-mode (0) preferences file, where the OK handler records the agreement flag.
		this.pref = context.getSharedPreferences("draletra_dethpencil", 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background, so only the layout's own background shows.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_check_agreement_4_exist_members);

		initLayout();
	}

	private void initLayout() {
		ckbAgreementUsage = (CheckBox) findViewById(R.id.ckb_agreementUsage);
		ckbAgreementPrivateInfo = (CheckBox) findViewById(R.id.ckb_agreementPrivateInfo);

		findViewById(R.id.btnAgreementUsage).setOnClickListener(btnListener);
		findViewById(R.id.btnAgreementPrivateInfo).setOnClickListener(btnListener);
		findViewById(R.id.btnOk).setOnClickListener(btnListener);

		// Downloads run off the main thread because Android does not allow network I/O on it. The
		// dialog is usable at once, before any text has arrived.
		new Thread() {
			public void run() {
				try {
					// The array is created inside the thread, so msgAgreement itself stays null
					// until this thread starts.
					msgAgreement = new String[2];
					for (int i = 0; i < 2; i++) {
						InputStream is = new URL(agreementUrl[i]).openConnection().getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(50);

						int current = 0;
						// Reads one byte at a time until end of stream (-1). The ByteArrayBuffer
						// starts at 50 bytes and grows to hold the whole file.
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						// The server files are decoded as EUC-KR, a Korean encoding, rather than
						// the platform default.
						msgAgreement[i] = new String(baf.toByteArray(), "EUC-KR");

						bis.close();
						is.close();
					}
				} catch (Exception e) {
					// Any exception ends the whole loop. If the first download fails, both entries
					// stay null; if the second fails, only index 1 does.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.btnOk) {	//Ok Button Click
				// An indeterminate, non-cancelable progress dialog that stays up until the handler
				// below dismisses it.
				final ProgressDialog prgDlg = ProgressDialog.show(context, null, context.getString(R.string.wait), true, false);
				// The handler is bound to the looper of the thread that builds it, which is the UI
				// thread running onClick. Its callback can therefore dismiss dialogs and touch
				// views.
				final Handler mHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						prgDlg.dismiss();
						switch (msg.what) {
							case CHECKED: {
								SharedPreferences.Editor editor = pref.edit();
								// The key joins a fixed prefix with the stored user id. For user
								// id "kim" the key is "agreementCheck kim", and if no user id is
								// stored the key becomes "agreementCheck null".
								editor.putBoolean("agreementCheck " + pref.getString("userId", null), true);
								editor.commit();

								F.ErrorDialog(context, context.getString(R.string.join_agreement_confirm_check), null);
								// The dialog closes only on success. The NOT_CHECKED branch shows
								// its error and leaves the dialog open so the user can tick the
								// boxes.
								dismiss();
								break;
							}
							case NOT_CHECKED:
								F.ErrorDialog(context, context.getString(R.string.join_agreement_check), null);
								break;
						}
						return true;
					}
				});
				// The checkbox state is read on this thread and only reported back through
				// mHandler. The UI changes that follow all happen in the handler.
				new Thread() {
					@Override
					public void run() {
						super.run();
						if (ckbAgreementUsage.isChecked() && ckbAgreementPrivateInfo.isChecked()) {
							mHandler.sendEmptyMessage(CHECKED);
						} else {
							mHandler.sendEmptyMessage(NOT_CHECKED);
						}
					}
				}.start();
			} else if (id == R.id.btnAgreementUsage) {	//Agreement's Usages Button Click
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.main_icon)
						.setTitle(context.getString(R.string.app_name))
						.setMessage(msgAgreement[0])
						.setCancelable(true)
						.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
			} else if (id == R.id.btnAgreementPrivateInfo) {	//Agreement's PrivateInfo Button Click
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.main_icon)
						.setTitle(context.getString(R.string.app_name))
						.setMessage(msgAgreement[1])
						.setCancelable(true)
						.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
			}
		}
	};

}
