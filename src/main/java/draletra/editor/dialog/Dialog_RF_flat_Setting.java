/*
 * Settings dialog whose rows open the tutorial page, hand account choice to Dialog_sync, or run an
 * export or import through SyncUtil. An export or import tap shows a progress dialog the user
 * cannot cancel. It then starts a worker thread that calls SyncUtil and posts the returned code to
 * a Handler created on the UI thread. That Handler closes the progress dialog and shows the
 * message for the code. A successful export marks the stored user as synced in shared preferences,
 * and a successful import relaunches the app from the splash screen.
 */
package draletra.editor.dialog;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import draletra.editor.R;
import draletra.editor.Splash;
import draletra.editor.Webview;
import draletra.editor.data.C;
import draletra.editor.module.F;
import draletra.editor.module.SyncUtil;

/**
 * Settings dialog with a tutorial link, the account choice of Dialog_sync and export/import of the
 * user's data through SyncUtil; each slow task runs on a worker thread and reports back by result code.
 */
public class Dialog_RF_flat_Setting extends Dialog {
    /**
     * Kept for building alerts, starting the tutorial activity and reading preferences from the
     * click listener and the handlers.
     */
    private Context context;
    /**
     * Passed to every Dialog_sync opened from this dialog; it is built in onCreate, which runs
     * before any row can be tapped, so it is set by the time the listener uses it.
     */
    private Handler handlerChangeAccountError;

    public Dialog_RF_flat_Setting(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Each row's button, icon and text view share one listener, so a tap on any of them does the
     * same thing; the export and import rows have no icon view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_rf_flat_mm_setting);

        findViewById(R.id.btn_setting_tutorial).setOnClickListener(btnListener);
        findViewById(R.id.icon_setting_tutorial).setOnClickListener(btnListener);
        findViewById(R.id.tv_setting_tutorial).setOnClickListener(btnListener);
        findViewById(R.id.btn_setting_changeAccount).setOnClickListener(btnListener);
        findViewById(R.id.icon_setting_changeAccount).setOnClickListener(btnListener);
        findViewById(R.id.tv_setting_changeAccount).setOnClickListener(btnListener);
        findViewById(R.id.btn_setting_export).setOnClickListener(btnListener);
        findViewById(R.id.tv_setting_export).setOnClickListener(btnListener);
        findViewById(R.id.btn_setting_import).setOnClickListener(btnListener);
        findViewById(R.id.tv_setting_import).setOnClickListener(btnListener);

        // A Handler built without a Looper binds to the thread running onCreate, the UI thread, so
        // the failure alert can be shown from this callback.
        handlerChangeAccountError = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Dialog_sync sends 0 once an account is chosen and 1 when the accounts cannot be read
                if( msg.what == 1 ) {
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.sync_chooseAccount_fail))
                            .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }

                // Returning true marks every code as handled, including 0, which needs no action
                // here.
                return true;
            }
        });

    }

    /**
     * Initialised as a field, so it exists before onCreate attaches it; the tapped view's id picks
     * the action.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_setting_tutorial
                    || viewId == R.id.icon_setting_tutorial
                    || viewId == R.id.tv_setting_tutorial) {
                Intent intent = new Intent(context, Webview.class);
                // The Webview activity reads the page address from the "url" extra.
                intent.putExtra("url", C.TUTORIAL_URL);
                context.startActivity(intent);

            } else if (viewId == R.id.btn_setting_changeAccount
                    || viewId == R.id.icon_setting_changeAccount
                    || viewId == R.id.tv_setting_changeAccount) {
                // Dialog_sync shows the account and changes it (its export and import also go through SyncUtil).
                new Dialog_sync(context, handlerChangeAccountError).show();

            } else if (viewId == R.id.btn_setting_export
                    || viewId == R.id.tv_setting_export) {
                // Indeterminate and not cancelable, so it stays up until the export handler
                // dismisses it.
                final ProgressDialog prgDlgExport = ProgressDialog.show(context, null, context.getString(R.string.wait), true, false);

                // Created on the UI thread inside the click, so the worker's result code arrives
                // here as msg.what and can safely touch the UI.
                final Handler handlerExport = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Dismissed before the switch, so the progress dialog closes for every
                        // code, even one matching no case.
                        prgDlgExport.dismiss();

                        // A code other than the two cases below only closes the progress dialog
                        // and shows nothing.
                        switch (msg.what) {
                            case SyncUtil.SUCCESS_UPLOAD: {
                                // On success, "sync_" plus the stored userId is set to true in the
                                // "draletra_dethpencil" preferences.
                                final SharedPreferences sp = context.getSharedPreferences("draletra_dethpencil", Context.MODE_PRIVATE);
                                // With no userId stored this is null, and the key written below
                                // becomes "sync_null".
                                String userId = sp.getString("userId", null);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putBoolean("sync_" + userId, true);
                                // commit writes synchronously before the success message is shown.
                                ed.commit();

                                F.ErrorDialog(context, context.getString(R.string.sync_export_success), null);
                            }
                                break;

                            case SyncUtil.FAIL_UPLOAD: {
                                F.ErrorDialog(context,context.getString(R.string.sync_export_fail), null);
                            }
                                break;
                        }
                        return true;
                    }
                });

                // syncFromLocal blocks, so it runs off the UI thread with a fresh SyncUtil and
                // returns its code through the handler.
                new Thread() {
                    public void run() {
                        super.run();

                        int result = new SyncUtil(context).syncFromLocal();
                        handlerExport.sendEmptyMessage(result);
                    }
                }.start();

            } else if (viewId == R.id.btn_setting_import
                    || viewId == R.id.tv_setting_import) {
                // Same pattern as export: an uncancelable progress dialog, a UI-thread handler,
                // then a worker thread.
                final ProgressDialog prgdlgImport = ProgressDialog.show(context, null, context.getString(R.string.wait), true, false);

                final Handler prgHandlerImport = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Closed for every result, including codes not listed below, which then
                        // show no message.
                        prgdlgImport.dismiss();

                        switch (msg.what) {
                            case SyncUtil.DOWNLOAD_SUCCESS:
                                // Only a successful import offers a restart; the other codes show an
                                // error and return the user to this dialog.
                                F.ErrorDialog(context, context.getString(R.string.slim_sync_import_success), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // restart the app from the splash screen after the imported data is in place
                                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                        // The alarm is set before killProcess because nothing
                                        // after that call runs; RTC at now plus 1000 ms fires
                                        // about one second later and does not wake a sleeping
                                        // device.
                                        am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, PendingIntent.getActivity(context, 0, new Intent(context, Splash.class), 0));
                                        android.os.Process.killProcess(android.os.Process.myPid());

                                    }
                                });
                                break;

                            // Codes 3 and 6 show the same unzip-failure message (SyncUtil.syncFromServer returns neither).
                            case SyncUtil.FAIL_TO_UNZIP:
                                F.ErrorDialog(context, context.getString(R.string.sync_import_unzipfail), null);
                                break;

                            case SyncUtil.CANNOT_DOWNLOAD:
                                F.ErrorDialog(context, context.getString(R.string.sync_import_serverfail), null);
                                break;

                            case SyncUtil.FILE_NOT_EXIST:
                                F.ErrorDialog(context, context.getString(R.string.sync_import_nodatafail), null);
                                break;

                            case 6:
                                F.ErrorDialog(context, context.getString(R.string.sync_import_unzipfail), null);
                                break;
                        }


                        return true;
                    }
                });

                new Thread() {
                    public void run() {
                        super.run();
                        // syncFromServer blocks on the download, which is why it runs here and not
                        // in the click handler.
                        int result = new SyncUtil(context).syncFromServer();

                        prgHandlerImport.sendEmptyMessage(result);
                    }
                }.start();
            }
        }
    };
}
